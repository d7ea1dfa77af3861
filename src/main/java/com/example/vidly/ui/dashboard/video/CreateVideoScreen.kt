/*
 * Builds the video hub screen: a right-to-left header with a back button, a title block and a
 * tappable badge showing the wallet credit balance, followed by a two-column grid of tool cards.
 * The balance is read once from WalletManager after the screen enters composition and kept in
 * remembered state, so the header shows 0 until that read finishes. The tool list is remembered as
 * a fixed list, and every card navigates through navController to its tool's route. VideoToolCard
 * draws one card, and its isFeatured flag only decides whether the extra badge appears.
 */
package com.example.vidly.ui.dashboard.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.VideoSettings
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.wallet.WalletManager
import com.example.vidly.ui.components.VidlyProBadgeAnimated
import com.example.vidly.ui.components.VidlyProBadgeSize

/**
 * Colours shared by the screen and the card; changing one changes every place that uses it.
 */
private val HubBackground = Color(0xFF0B031A)
private val FeaturedCardBg = Color(0xFF22143B)
private val AccentGold   = Color(0xFFF59E0B)
private val AccentPurple = Color(0xFF7038FF)

// ─── Screen اصلی ─────────────────────────────────────────────────────────────

@Composable
fun CreateVideoScreen(navController: NavController) {

    // WalletManager is created from the Android context and remembered, so recomposition does not
    // build a new instance each frame.
    val context = LocalContext.current
    val walletManager = remember { WalletManager(context) }
    // Holds the balance as a Long; the header Text reads this state, so assigning to it later
    // triggers a recomposition with the new value.
    var balance by remember { mutableStateOf(0L) }
    // Keyed on Unit, so it runs once while the screen stays in composition; the balance is fetched
    // again only when the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { balance = walletManager.getCredits() }

    // Remembered so the list and its entries are built once per composition entry and not on every
    // recomposition.
    val tools = remember {
        // Order here is grid order: with two fixed columns, the nine entries fill four full rows
        // and leave one card alone in the fifth row.
        listOf(
            VideoFeatureTool("image_to_video",   "عکس به ویدیو",              "به عکس‌های ثابت حرکت و زندگی بده",          Icons.Default.MovieFilter,         "image_to_video",   isFeatured = true),
            VideoFeatureTool("viral_effects",    "افکت‌های ویرال",            "عکس چهره را بگذار، داخل افکت ظاهر شو",        Icons.Default.LocalFireDepartment, "viral_effects"),
            VideoFeatureTool("product_video",    "استودیو ویدیو محصول",       "ویدیوی ریویو واقعی برای محصولت بساز",          Icons.Default.Storefront,          "product_video"),
            VideoFeatureTool("cinema_studio",    "سینما استودیو",             "ژانر، لنز و حرکت دوربین را بچین و شات سینمایی بساز",  Icons.Default.Videocam,            "cinema_studio"),
            VideoFeatureTool("text_to_video",    "متن به ویدیو",              "از یک ایده، ویدیوی حرفه‌ای بساز",            Icons.Default.AutoAwesome,         "text_to_video",    isFeatured = true),
            VideoFeatureTool("motion_control",   "کنترل حرکت",               "حرکت ویدیو را به سوژه عکس منتقل کن",           Icons.Default.AccessibilityNew,    "motion_control"),
            VideoFeatureTool("video_edit",       "تغییر ویدیو",               "متن به ویدیو با مرجع اختیاری",            Icons.Default.AutoFixHigh,         "video_edit"),
            VideoFeatureTool("auto_subtitle",    "زیرنویس خودکار",            "گفتار ویدیو را به زیرنویس کارائوکه تبدیل کن", Icons.Default.ClosedCaption,      "auto_subtitle"),
            VideoFeatureTool("video_editor",     "ویرایشگر",                  "کلیپ و صدا را روی تایم‌لاین بچین و خروجی بگیر",   Icons.Default.VideoSettings,       "video_editor")
        )
    }

    // Forces right-to-left layout for everything below, so each Row places its first child at the
    // right edge and the grid fills from right to left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(HubBackground)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Header
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // In right-to-left layout this group sits on the right and the badge Surface,
                    // the second child of the SpaceBetween Row, sits on the left.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // popBackStack returns to whatever destination opened this screen; if the
                        // back stack has nothing below it, the call does nothing and returns
                        // false.
                        IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.size(36.dp)) {
                            // The forward arrow points right, toward the start edge in this
                            // layout, so it serves as the back control here.
                            Icon(Icons.Default.ArrowForward, "بازگشت", tint = Color.White)
                        }
                        Spacer(Modifier.width(8.dp))
                        Surface(shape = RoundedCornerShape(12.dp), color = AccentGold.copy(alpha = 0.2f)) {
                            Icon(Icons.Default.Videocam, contentDescription = null, tint = AccentGold, modifier = Modifier.padding(8.dp).size(22.dp))
                        }
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text("ویدیو", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            Text("ساخت و ویرایش ویدیو", color = Color.Gray, fontSize = 11.sp)
                        }
                    }
                    // ✅ VidlyPro — با کلیک باز می‌شود
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = Color(0xFF1F1238),
                        modifier = Modifier.clickable { navController.navigate("vidly_pro") }
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            VidlyProBadgeAnimated(
                                size     = VidlyProBadgeSize.SMALL,
                                onLight  = true,
                                bgColor  = Color(0xFF1F1238),
                                horizontalPadding = 12.dp)
                            // Shows the raw number with no formatting, so a balance of 1500
                            // appears as 1500 and shows 0 before the wallet read finishes.
                            Text("$balance", color = AccentGold, fontSize = 11.sp,
                                modifier = Modifier.padding(end = 12.dp))
                        }
                    }
                }

                // The grid fills the Column space left under the header and scrolls on its own
                // when the cards exceed that height.
                LazyVerticalGrid(
                    columns            = GridCells.Fixed(2),
                    modifier           = Modifier.fillMaxSize(),
                    verticalArrangement   = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // No key is given, so items are tracked by position; reordering the tool list
                    // changes which card state belongs to which slot.
                    items(tools) { tool ->
                        Box(modifier = Modifier.height(130.dp)) {
                            // launchSingleTop stops a second tap from stacking a duplicate copy of
                            // a route that is already on top; each route must be registered on
                            // navController or navigate throws.
                            VideoToolCard(tool = tool, onClick = {
                                navController.navigate(tool.route) { launchSingleTop = true }
                            })
                        }
                    }
                }
            }
        }
    }
}

// ─── کارت ابزار ───────────────────────────────────────────────────────────────

@Composable
private fun VideoToolCard(
    tool: VideoFeatureTool,
    onClick: () -> Unit
) {
    // Every card gets the same gradient border whether or not it is featured.
    val borderBrush = Brush.linearGradient(listOf(AccentGold, AccentPurple))

    // The fixed 130.dp height matches the wrapping Box in the grid, so all cards line up in equal
    // rows.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(130.dp)
            .clickable { onClick() },
        shape  = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = FeaturedCardBg),
        border = CardDefaults.outlinedCardBorder().copy(brush = borderBrush)
    ) {
        // SpaceBetween pins the icon row to the top of the card and the title block to the bottom,
        // whatever the subtitle length.
        Column(
            modifier            = Modifier.fillMaxSize().padding(14.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Icon tile; tool.title doubles as its content description, so screen readers
                // announce the tool name.
                Surface(shape = RoundedCornerShape(12.dp), color = AccentGold.copy(alpha = 0.25f)) {
                    Icon(
                        imageVector        = tool.icon,
                        contentDescription = tool.title,
                        tint               = AccentGold,
                        modifier           = Modifier.padding(8.dp).size(22.dp)
                    )
                }
                // Only the entries built with isFeatured = true show this badge; here those are
                // two of the nine tools.
                if (tool.isFeatured) {
                    Surface(shape = RoundedCornerShape(8.dp), color = AccentGold.copy(alpha = 0.2f)) {
                        Text("جدید", color = AccentGold, fontSize = 8.sp,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp))
                    }
                }
            }
            Column {
                // Titles are clipped to a single line so a long title cannot push the subtitle out
                // of the 130.dp card.
                Text(
                    text       = tool.title,
                    color      = Color.White,
                    fontSize   = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines   = 1
                )
                Spacer(Modifier.height(3.dp))
                // Two lines at 14.sp line height caps the subtitle at 28.sp of height; longer text
                // is cut off.
                Text(
                    text      = tool.subtitle,
                    color     = Color.LightGray,
                    fontSize  = 10.sp,
                    lineHeight = 14.sp,
                    maxLines  = 2
                )
            }
        }
    }
}

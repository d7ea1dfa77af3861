/*
 * Shows a summary of the user's saved projects. It reads every history entry once through
 * HistoryManager, counts the entries by their type string, and shows one tappable gradient card
 * per category inside MainLayout. Each card opens its own route, and the back action pops the
 * navigation stack.
 */
package com.example.vidly.ui.dashboard.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.R
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun ProjectsScreen(navController: NavController) {

    val context = LocalContext.current
    // Keyed on context, so a new HistoryManager is built only when the context changes, not on
    // every recomposition.
    val historyManager = remember(context) { HistoryManager(context) }
    // Unkeyed remember reads the list once while this screen stays in composition, so entries
    // added meanwhile appear only after the screen leaves composition and comes back.
    val all = remember { historyManager.getAll() }

    // Matching is exact and case-sensitive, so types outside the listed strings are counted on no
    // card; for entries typed VIDEO, AUDIO, MUSIC and video, videoCount is 1, musicCount is 2 and
    // the lowercase entry is ignored.
    val videoCount = all.count { it.type == "VIDEO" }
    val imageCount = all.count { it.type == "IMAGE" }
    // MUSIC and AUDIO entries are added together into the single music card.
    val musicCount = all.count {
        it.type == "MUSIC" || it.type == "AUDIO"
    }

    // currentRoute tells MainLayout which destination is active, and onNavigate passes its route
    // strings straight to the NavController.
    MainLayout(
        title = "پروژه‌های من",
        showBack = true,
        currentRoute = "projects",
        onBack = { navController.popBackStack() },
        onNavigate = { navController.navigate(it) }
    ) {

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Background)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "پروژه‌های ساخته شده",
                color = Color.White,
                fontSize = 26.sp
            )
            // This Spacer is itself a Column item, so spacedBy adds space on both sides of it: the
            // gap from the heading to the first card is 18 + 10 + 18 = 46dp.
            Spacer(Modifier.height(10.dp))

            ProjectCategoryCard(
                title = "ویدیوهای من",
                count = "$videoCount پروژه",
                image = R.drawable.ic_video_3d,
                gradient = listOf(Color(0xFF4B1D9A), Color(0xFFA855F7)),
                onClick = { navController.navigate("video_projects") }
            )

            ProjectCategoryCard(
                title = "تصاویر من",
                count = "$imageCount پروژه",
                image = R.drawable.ic_image_3d,
                gradient = listOf(Color(0xFFC026D3), Color(0xFFF97316)),
                onClick = { navController.navigate("image_projects") }
            )

            ProjectCategoryCard(
                title = "موسیقی‌های من",
                count = "$musicCount پروژه",
                image = R.drawable.ic_music_3d,
                gradient = listOf(Color(0xFF0891B2), Color(0xFF10B981)),
                onClick = { navController.navigate("music_projects") }
            )
        }
    }
}

@Composable
private fun ProjectCategoryCard(
    title: String,
    count: String,
    image: Int,
    gradient: List<Color>,
    onClick: () -> Unit
) {
    // A transparent container lets the gradient Box below supply the whole visible fill, and the
    // card shape gives it rounded corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(30.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
        // Padding comes after background, so the gradient covers the full card while the text and
        // image are inset by 20dp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(gradient)
                )
                .padding(20.dp)
        ) {

            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    title,
                    color = Color.White,
                    fontSize = 24.sp
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    count,
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 16.sp
                )
            }

            // A null contentDescription marks the picture as decorative, so accessibility services
            // skip it and read only the two texts.
            Image(
                painter = painterResource(image),
                contentDescription = null,
                modifier = Modifier
                    .size(110.dp)
                    .align(Alignment.CenterEnd)
            )
        }
    }
}

/**
 * Internal, so other files in this module can share the same dark screen background colour.
 */
internal val Background = Color(0xFF050008)

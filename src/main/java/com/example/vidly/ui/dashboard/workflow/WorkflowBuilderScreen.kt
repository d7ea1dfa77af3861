/*
 * Shows a screen where the user reviews and edits a chain of four AI generation steps, then runs
 * them in order. The steps live in a snapshot state list that is kept for the life of the
 * composition. Each row edits or removes its own entry by index, and the same list drives both the
 * LazyColumn and the run button. Running sets isExecuting and launches runWorkflow on the
 * composition's coroutine scope with the list and a remembered WorkflowExecutor. Only the callback
 * given to runWorkflow clears the flag again.
 */
package com.example.vidly.ui.dashboard.workflow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountTree
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.provider.MediaType
import com.example.vidly.core.workflow.NodeType
import com.example.vidly.core.workflow.WorkflowExecutor
import com.example.vidly.core.workflow.WorkflowNode
import com.example.vidly.ui.components.GenerateButton
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.launch

private val VidlyBackground = Color(0xFF07000F)
/**
 * Internal rather than private, so other files in this module can reuse the card and accent
 * colours.
 */
internal val VidlyCardBg = Color(0xFF120822)
internal val PrimaryPurple = Color(0xFF7038FF)
internal val AccentGold = Color(0xFFF59E0B)

@Composable
fun WorkflowBuilderScreen(navController: NavController) {
    val context = LocalContext.current
    // This scope belongs to the composition, so Compose cancels any workflow launched from it when
    // the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // Remembered so that recomposition reuses one executor built from the current Context instead
    // of creating a new one each time.
    val executor = remember { WorkflowExecutor(context) }
    // Passed to GenerateButton to show the running state. It is set true before the launch and set
    // false only by the completion callback given to runWorkflow.
    var isExecuting by remember { mutableStateOf(false) }

    // مدیریت لیست مراحل متوالی گردش کار هوشمند
    val nodes = remember {
        // A snapshot state list, so replacing or removing an element recomposes the LazyColumn.
        // Because it is held with remember and not rememberSaveable, edits are lost on
        // configuration change and the four default steps come back.
        mutableStateListOf(
            WorkflowNode(
                title = "۱. ساخت تصویر پایه (Image Generation)",
                type = NodeType.IMAGE_GENERATION,
                mediaType = MediaType.IMAGE,
                prompt = "یک خیابان آینده‌نگر نئونی در شب"
            ),
            WorkflowNode(
                title = "۲. پویانمایی و تبدیل به ویدیو (Video Animation)",
                type = NodeType.VIDEO_GENERATION,
                mediaType = MediaType.VIDEO,
                prompt = "حرکت دوربین و زوم سینمایی روی ماشین",
                inputNodeIds = listOf("node_1") // وابسته به تولید تصویر در گره اول
            ),
            WorkflowNode(
                title = "۳. گویندگی صوتی (Voice Over)",
                type = NodeType.VOICE_OVER,
                mediaType = MediaType.AUDIO,
                prompt = "خوش آمدید به شهر آینده‌نگر Vidly",
                inputNodeIds = listOf("node_2")
            ),
            WorkflowNode(
                title = "۴. زیرنویس خودکار (Auto Subtitle)",
                type = NodeType.SUBTITLE,
                mediaType = MediaType.TEXT,
                prompt = "تولید زیرنویس هماهنگ با صدا",
                inputNodeIds = listOf("node_3")
            )
        )
    }

    // The fourth argument pops the back stack, and the fifth navigates to whatever route string
    // MainLayout hands it.
    MainLayout(
        "طراح زنجیره چندمرحله‌ای (Workflow Builder)",
        true,
        "workflow_builder",
        { navController.popBackStack() },
        { route -> navController.navigate(route) }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(VidlyBackground)
                .padding(16.dp)
        ) {
            // نمایش توضیحات راهنما و قابلیت وابستگی
            Card(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = VidlyCardBg),
                border = CardDefaults.outlinedCardBorder(enabled = false).copy(
                    brush = Brush.linearGradient(listOf(PrimaryPurple, AccentGold))
                )
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Rounded.AccountTree, contentDescription = null, tint = AccentGold, modifier = Modifier.size(32.dp))
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text("ترکیب وظایف موازی و متوالی", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                        Text(
                            "در این بخش می‌توانید خروجی مدل‌های هوش مصنوعی مختلف را به صورت زنجیره‌ای به یکدیگر متصل کنید تا فیلم‌های سینمایی، تحلیل‌های سازمانی و قصه‌های کوتاه خودکار بسازید.",
                            color = Color.LightGray,
                            fontSize = 11.sp,
                            lineHeight = 18.sp
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // لیست مراحل گردش کار با قابلیت اسکرول داخلی
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                itemsIndexed(nodes) { index, node ->
                    // نمایش هر گره به‌همراه خط رابط وابستگی (Dependency Line)
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // The connector row is drawn before every node except the first, based
                        // only on position and not on inputNodeIds. After a removal the new first
                        // item loses its arrow.
                        if (index > 0) {
                            Row(modifier = Modifier.padding(start = 32.dp, bottom = 4.dp)) {
                                Icon(Icons.Rounded.ArrowDownward, contentDescription = null, tint = AccentGold, modifier = Modifier.size(14.dp))
                                Text(" وابسته به خروجی گام قبلی", color = AccentGold, fontSize = 9.sp)
                            }
                        }

                        // Both callbacks capture the index and node from this pass of
                        // itemsIndexed. They act on the position the row had when it was last
                        // composed.
                        WorkflowNodeItem(
                            node = node,
                            onUpdatePrompt = { newPrompt ->
                                nodes[index] = node.copy(prompt = newPrompt)
                            },
                            onRemove = {
                                if (nodes.size > 1) nodes.removeAt(index)
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            GenerateButton(
                "اجرای کامل زنجیره متوالی",
                nodes.size * 8,
                isExecuting,
                {
                    // The flag is set synchronously, before the coroutine starts, so the button
                    // reflects the running state on the next frame.
                    isExecuting = true
                    scope.launch {
                        // Receives the live state list, not a snapshot of it, along with the
                        // remembered executor and the Context.
                        runWorkflow(nodes, executor, context) { isExecuting = false }
                    }
                }
            )
        }
    }
}

/*
 * Wraps a screen in a modal navigation drawer and a Scaffold with a top app bar. The drawer state
 * is created here, and it is opened or closed by launching coroutines from a remembered scope
 * because open and close are suspend animations. The caller provides the route the drawer
 * highlights, the back and navigate callbacks, optional bar actions, and the content. The content
 * is placed inside the Scaffold's padding so it starts below the bar.
 */
package com.example.vidly.ui.dashboard.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.launch

/**
 * Used for both the Scaffold background and the top bar, so the bar and the content share one
 * colour.
 */
private val LayoutBackground = Color(0xFF0B0614)

/**
 * The frame of every dashboard screen: a top bar (a back arrow when showBack, else the menu that
 * opens VidlyDrawer), the caller's actions, and the content below the bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainLayout(
    title: String,
    showBack: Boolean,
    currentRoute: String,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit
) {
    // The drawer starts closed; rememberDrawerState saves its value across recompositions and
    // configuration changes.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // The drawer wraps the whole Scaffold, so when it is open it covers the top bar as well as the
    // content.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            VidlyDrawer(
                onClose = { scope.launch { drawerState.close() } },
                currentScreen = currentRoute,
                onNavigate = onNavigate
            )
        }
    ) {
        Scaffold(
            containerColor = LayoutBackground,
            topBar = {
                TopAppBar(
                    title = { Text(title, color = Color.White) },
                    navigationIcon = {
                        if (showBack) {
                            // When showBack is set the bar shows no menu button; the drawer's
                            // swipe gesture is still left at its default.
                            IconButton(onClick = onBack) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = Color.White)
                            }
                        } else {
                            // open() suspends until the animation ends, so it runs in the
                            // remembered scope rather than in the click handler itself.
                            IconButton(onClick = { scope.launch { drawerState.open() } }) {
                                Icon(Icons.Filled.Menu, contentDescription = "منو", tint = Color.White)
                            }
                        }
                    },
                    actions = actions,
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = LayoutBackground)
                )
            }
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // content sits in a Box that fills the space below the bar; the Scaffold padding
                // keeps it from being hidden under the top bar.
                content()
            }
        }
    }
}

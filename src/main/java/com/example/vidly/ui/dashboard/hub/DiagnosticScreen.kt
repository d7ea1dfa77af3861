/*
 * Builds a debug screen that compares keyboard input in a Compose text field with input in an HTML
 * field hosted in a WebView. The Compose value lives in remembered state and is echoed below the
 * field, so every keystroke shows up. The WebView field keeps its value inside the page, and
 * nothing reads it back. The whole screen is wrapped in MainLayout, which also receives onBack.
 */
package com.example.vidly.ui.dashboard.hub

import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun DiagnosticScreen(onBack: () -> Unit) {
    // The state starts empty. It survives recomposition but not a configuration change, because it
    // uses remember rather than rememberSaveable.
    var text by remember { mutableStateOf("") }
    
    // onBack is passed unchanged to MainLayout, and the empty lambda gives that slot no action.
    MainLayout("Diagnostic", true, "diag", onBack, {}) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize(),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Compose TextField:")
            // The field is controlled: without the onValueChange write-back into text, typed
            // characters would never appear.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth()
            )
            
            Spacer(Modifier.height(16.dp))
            // This reads the same state, so it recomposes on every edit and shows exactly what
            // Compose received.
            Text("Current Value: $text")
            
            Spacer(Modifier.height(16.dp))
            Text("WebView Input Test:")
            
            // Plain HTML input field to test keyboard input inside a WebView
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        // The factory runs only when the view is created, so recomposition never
                        // reloads the page and typed text stays while the view lives. With no
                        // update lambda, Compose state never reaches the page.
                        loadData("<html><body><input type='text' style='width:100%;height:50px;font-size:20px;' placeholder='Type here...'></body></html>", "text/html", "UTF-8")
                    }
                },
                modifier = Modifier
                    .height(100.dp)
                    .fillMaxWidth()
            )
        }
    }
}

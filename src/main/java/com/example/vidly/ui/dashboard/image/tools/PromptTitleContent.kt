/*
 * Holds a name and draws it as bold white 14 sp text, padded 14 dp on every side.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class PromptTitleContent(
    private val mName: String
) {
    /**
     * It is declared as a ColumnScope extension, so it can be called only inside a column's
     * content.
     */
    @Composable
    fun ColumnScope.invoke() {

        Text(
            text = mName,
            modifier = Modifier.padding(14.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

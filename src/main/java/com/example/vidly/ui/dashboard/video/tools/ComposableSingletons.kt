/*
 * Holds the video editor's icons and button contents as shared composable lambdas, each created
 * once when the nested object initializes and reused on every read. Plain icon slots take no
 * receiver, while button contents run in a RowScope so their Icon, Spacer and Text sit in one row.
 * Four slots hand off to separate composables, and the rest draw a Material icon with fixed sizing
 * and tint. The internal getters return those same stored instances, so no call order is needed
 * beyond invoking each slot from inside composition.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The outer object only groups the nested object and holds no state of its own.
 */
object ComposableSingletons {
    object VideoEditorScreenKt {
        /**
         * The video editor's icon and button slots; the body of each is its own composable lambda.
         */
        @JvmField
        val moreIcon: @Composable () -> Unit = { VideoEditorScreenLambda1() }

        /**
         * A 16.dp size modifier overrides Icon's default size, and a null contentDescription marks
         * the icon as decorative for accessibility services.
         */
        @JvmField
        val openInFullIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.OpenInFull,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
        }

        /**
         * With 8.dp of padding around the default 24.dp icon, the footprint is 40.dp, the same as
         * micIcon.
         */
        @JvmField
        val movieIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Movie,
                contentDescription = null,
                modifier = Modifier.padding(8.dp),
                tint = PrimaryOrange
            )
        }

        /**
         * The RowScope receiver lays out a 16.dp icon, a 6.dp gap and an 11.sp white label. The
         * label is an inline literal rather than a string resource, so changing it means editing
         * it here.
         */
        @JvmField
        val addClipButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Add, contentDescription = null,
                modifier = Modifier.size(16.dp), tint = PrimaryOrange
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text("\u0627\u0641\u0632\u0648\u062f\u0646 \u06a9\u0644\u06cc\u067e", color = Color.White, fontSize = 11.sp)
        }

        /**
         * This tint literal is repeated in addNarratorButtonContent, so change both together to
         * keep the pair matched.
         */
        @JvmField
        val micIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Mic, contentDescription = null,
                modifier = Modifier.padding(8.dp),
                tint = Color(
                    0xFF3B82F6
                )
            )
        }

        /**
         * The layout mirrors addClipButtonContent exactly, and only the tint and the label differ.
         */
        @JvmField
        val addNarratorButtonContent: @Composable RowScope.() -> Unit = {
            // This uses the same opaque color as the Mic icon in micIcon.
            Icon(
                imageVector = Icons.Default.Add, contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color(
                    0xFF3B82F6
                )
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text("\u0627\u0641\u0632\u0648\u062f\u0646 \u0631\u0627\u0648\u06cc", color = Color.White, fontSize = 11.sp)
        }

        /**
         * These three call the editor's own lambda objects (VideoEditorScreenLambda10/11/12).
         */
        @JvmField
        val purpleMusicNoteIcon: @Composable () -> Unit = { VideoEditorScreenLambda10() }

        /**
         * Passing this forwards the RowScope receiver, so the callee can use row-only modifiers.
         * Keep the receiver type if this slot changes.
         */
        @JvmField
        val addMusicButtonContent: @Composable RowScope.() -> Unit = { VideoEditorScreenLambda11(this) }

        /**
         * This delegates with no arguments, so any sizing or tint comes from the callee.
         */
        @JvmField
        val addIcon: @Composable () -> Unit = { VideoEditorScreenLambda12() }

        @JvmField
        val cutIcon: @Composable () -> Unit = {
            // With 10.dp of padding around the default 24.dp icon, the icon's
            // footprint is 44.dp. The same sizing is used in deleteIcon and musicNoteIcon.
            Icon(
                imageVector = Icons.Default.ContentCut, contentDescription = null,
                modifier = Modifier.padding(10.dp),
                tint = Color.White
            )
        }

        /**
         * This uses the same 10.dp padding as cutIcon, and only the vector and the Color.Red tint
         * differ.
         */
        @JvmField
        val deleteIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Delete, contentDescription = null,
                modifier = Modifier.padding(10.dp), tint = Color.Red
            )
        }

        @JvmField
        val musicNoteIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.MusicNote, contentDescription = null,
                modifier = Modifier.padding(10.dp), tint = PrimaryOrange
            )
        }

        // Module-internal accessors for the composable lambdas
        internal fun getMoreIcon(): @Composable () -> Unit = moreIcon

        /**
         * Each getter returns the stored instance rather than building a new lambda, so the
         * argument stays equal across recompositions.
         */
        internal fun getOpenInFullIcon(): @Composable () -> Unit = openInFullIcon

        internal fun getMovieIcon(): @Composable () -> Unit = movieIcon

        internal fun getAddClipButtonContent(): @Composable RowScope.() -> Unit = addClipButtonContent

        internal fun getMicIcon(): @Composable () -> Unit = micIcon

        internal fun getAddNarratorButtonContent(): @Composable RowScope.() -> Unit = addNarratorButtonContent

        internal fun getPurpleMusicNoteIcon(): @Composable () -> Unit = purpleMusicNoteIcon

        internal fun getAddMusicButtonContent(): @Composable RowScope.() -> Unit = addMusicButtonContent

        internal fun getAddIcon(): @Composable () -> Unit = addIcon

        internal fun getCutIcon(): @Composable () -> Unit = cutIcon

        internal fun getDeleteIcon(): @Composable () -> Unit = deleteIcon

        /**
         * Each of the twelve fields above has exactly one matching getter, so a new slot needs a
         * new getter added here as well.
         */
        internal fun getMusicNoteIcon(): @Composable () -> Unit = musicNoteIcon
    }
}

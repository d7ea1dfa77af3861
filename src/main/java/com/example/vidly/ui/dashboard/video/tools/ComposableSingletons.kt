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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * Each field holds one composable lambda built once when this object is initialized, so every read
 * returns the same instance and a composable that receives it sees an unchanged argument.
 */
object ComposableSingletons {
    object VideoEditorScreenKt {
        /**
         * The first argument is the group key; each field uses its own value, and the same value
         * is passed to traceEventStart in the body. false leaves the lambda untracked, since the
         * body captures no outside values that could change.
         */
        @JvmField
        var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
            -1436462159,
            false,
            `ComposableSingletons$VideoEditorScreenKt$1`.INSTANCE
        ) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
            1855131552,
            false,
            object : Function2<Composer, Int, Unit> {
                override fun invoke(
                    p0: Composer,
                    p1: Int
                ) {
                    // Bit 0 of the changed flags forces recomposition. When bit 1 is set and bit 0
                    // is clear (p1 and 3 equals 2), and the composer allows skipping, the previous
                    // output is kept. Example: p1 = 2 skips, while p1 = 3 always runs the body.
                    if ((p1 and 3) == 2 && p0.skipping) {
                        p0.skipToGroupEnd()
                        return
                    }
                    // This check sits after the skip return, so an early exit never leaves a trace
                    // event open; every traceEventStart is matched by the traceEventEnd below it.
                    if (isTraceInProgress()) {
                        // The key repeats the one given to composableLambdaInstance, and -1 means
                        // no dirty flags are reported. The string only labels the trace entry.
                        traceEventStart(
                            1855131552,
                            p1,
                            -1,
                            "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-2.<anonymous> (VideoEditorScreen.kt:318)"
                        )
                    }
                    // A null contentDescription marks the icon as decorative, so accessibility
                    // services pass over it. The fixed 16.dp size replaces the default 24.dp
                    // Material icon size.
                    Icon(
                        imageVector = Icons.Default.OpenInFull,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
        ) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
            1862881633,
            false,
            object : Function2<Composer, Int, Unit> {
                override fun invoke(
                    p0: Composer,
                    p1: Int
                ) {
                    if ((p1 and 3) == 2 && p0.skipping) {
                        p0.skipToGroupEnd()
                        return
                    }
                    if (isTraceInProgress()) {
                        traceEventStart(
                            1862881633,
                            p1,
                            -1,
                            "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-3.<anonymous> (VideoEditorScreen.kt:357)"
                        )
                    }
                    // The padding is added around the default 24.dp icon, so the icon takes up 24
                    // + 2 × 8 = 40.dp.
                    Icon(
                        imageVector = Icons.Default.Movie,
                        contentDescription = null,
                        modifier = Modifier.padding(8.dp),
                        tint = PrimaryOrange
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
        ) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_4: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                1164559670,
                false,
                object : Function3<RowScope, Composer, Int, Unit> {
                    override fun invoke(
                        p0: RowScope,
                        p1: Composer,
                        p2: Int
                    ) {
                        // With a RowScope receiver, the mask is 17 (bits 0 and 4) instead of 3.
                        // The body is skipped only when bit 4 is set and the force bit is clear
                        // (p2 and 17 equals 16), and the composer allows skipping. The receiver's
                        // own flag bits are not tested.
                        if ((p2 and 17) == 16 && p1.skipping) {
                            p1.skipToGroupEnd()
                            return
                        }
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1164559670,
                                p2,
                                -1,
                                "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-4.<anonymous> (VideoEditorScreen.kt:366)"
                            )
                        }
                        // The icon, spacer and text are emitted into the caller's Row, so they are
                        // laid out left to right in this order.
                        Icon(
                            imageVector = Icons.Default.Add, contentDescription = null,
                            modifier = Modifier.size(16.dp), tint = PrimaryOrange
                        )
                        // This puts a fixed 6.dp gap between the 16.dp icon and the label.
                        Spacer(modifier = Modifier.width(6.dp))
                        // The label is fixed at 11.sp, and its color is set here rather than
                        // inherited.
                        Text("\u0627\u0641\u0632\u0648\u062f\u0646 \u06a9\u0644\u06cc\u067e", color = Color.White, fontSize = 11.sp)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }) as Function3<RowScope, Composer, Int, Unit>

        @JvmField
        var lambda_5: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                1894441250,
                false,
                object : Function2<Composer, Int, Unit> {
                    override fun invoke(
                        p0: Composer,
                        p1: Int
                    ) {
                        if ((p1 and 3) == 2 && p0.skipping) {
                            p0.skipToGroupEnd()
                            return
                        }
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1894441250,
                                p1,
                                -1,
                                "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-5.<anonymous> (VideoEditorScreen.kt:393)"
                            )
                        }
                        // The color literal is ARGB with an alpha of FF, so the tint is fully
                        // opaque.
                        Icon(
                            imageVector = Icons.Default.Mic, contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                            tint = Color(
                                0xFF3B82F6
                            )
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_6: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                1196119287,
                false,
                object : Function3<RowScope, Composer, Int, Unit> {
                    override fun invoke(
                        p0: RowScope,
                        p1: Composer,
                        p2: Int
                    ) {
                        if ((p2 and 17) == 16 && p1.skipping) {
                            p1.skipToGroupEnd()
                            return
                        }
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1196119287,
                                p2,
                                -1,
                                "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-6.<anonymous> (VideoEditorScreen.kt:402)"
                            )
                        }
                        // This uses the same opaque color as the Mic icon in lambda_5.
                        Icon(
                            imageVector = Icons.Default.Add, contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color(
                                0xFF3B82F6
                            )
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("\u0627\u0641\u0632\u0648\u062f\u0646 \u0631\u0627\u0648\u06cc", color = Color.White, fontSize = 11.sp)
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }) as Function3<RowScope, Composer, Int, Unit>

        /**
         * The body comes from a shared INSTANCE singleton, so reading this field allocates
         * nothing. The key still has to be unique among these fields.
         */
        @JvmField
        var lambda_7: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                1926000867,
                false,
                `ComposableSingletons$VideoEditorScreenKt$10`.INSTANCE
            ) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_8: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                1227678904,
                false,
                `ComposableSingletons$VideoEditorScreenKt$11`.INSTANCE
            ) as Function3<RowScope, Composer, Int, Unit>

        @JvmField
        var lambda_9: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                -1201032292,
                false,
                `ComposableSingletons$VideoEditorScreenKt$12`.INSTANCE
            ) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_10: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                218143685,
                false,
                object : Function2<Composer, Int, Unit> {
                    override fun invoke(
                        p0: Composer,
                        p1: Int
                    ) {
                        if ((p1 and 3) == 2 && p0.skipping) {
                            p0.skipToGroupEnd()
                            return
                        }
                        if (isTraceInProgress()) {
                            traceEventStart(
                                218143685,
                                p1,
                                -1,
                                "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-10.<anonymous> (VideoEditorScreen.kt:515)"
                            )
                        }
                        // With 10.dp of padding around the default 24.dp icon, the icon's
                        // footprint is 44.dp. The same sizing is used in lambda_11 and lambda_12.
                        Icon(
                            imageVector = Icons.Default.ContentCut, contentDescription = null,
                            modifier = Modifier.padding(10.dp),
                            tint = Color.White
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_11: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                1452207972,
                false,
                object : Function2<Composer, Int, Unit> {
                    override fun invoke(
                        p0: Composer,
                        p1: Int
                    ) {
                        if ((p1 and 3) == 2 && p0.skipping) {
                            p0.skipToGroupEnd()
                            return
                        }
                        if (isTraceInProgress()) {
                            traceEventStart(
                                1452207972,
                                p1,
                                -1,
                                "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-11.<anonymous> (VideoEditorScreen.kt:531)"
                            )
                        }
                        Icon(
                            imageVector = Icons.Default.Delete, contentDescription = null,
                            modifier = Modifier.padding(10.dp), tint = Color.Red
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }) as Function2<Composer, Int, Unit>

        @JvmField
        var lambda_12: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                -1608695037,
                false,
                object : Function2<Composer, Int, Unit> {
                    override fun invoke(
                        p0: Composer,
                        p1: Int
                    ) {
                        if ((p1 and 3) == 2 && p0.skipping) {
                            p0.skipToGroupEnd()
                            return
                        }
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -1608695037,
                                p1,
                                -1,
                                "com.example.vidly.ui.dashboard.video.tools.ComposableSingletons\$VideoEditorScreenKt.lambda-12.<anonymous> (VideoEditorScreen.kt:539)"
                            )
                        }
                        Icon(
                            imageVector = Icons.Default.MusicNote, contentDescription = null,
                            modifier = Modifier.padding(10.dp), tint = PrimaryOrange
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }) as Function2<Composer, Int, Unit>

        // Module-internal accessors for the composable lambdas
        internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1

        internal fun getLambda_2(): Function2<Composer, Int, Unit> = lambda_2

        internal fun getLambda_3(): Function2<Composer, Int, Unit> = lambda_3

        internal fun getLambda_4(): Function3<RowScope, Composer, Int, Unit> = lambda_4

        internal fun getLambda_5(): Function2<Composer, Int, Unit> = lambda_5

        internal fun getLambda_6(): Function3<RowScope, Composer, Int, Unit> = lambda_6

        internal fun getLambda_7(): Function2<Composer, Int, Unit> = lambda_7

        internal fun getLambda_8(): Function3<RowScope, Composer, Int, Unit> = lambda_8

        internal fun getLambda_9(): Function2<Composer, Int, Unit> = lambda_9

        internal fun getLambda_10(): Function2<Composer, Int, Unit> = lambda_10

        internal fun getLambda_11(): Function2<Composer, Int, Unit> = lambda_11

        internal fun getLambda_12(): Function2<Composer, Int, Unit> = lambda_12
    }
}

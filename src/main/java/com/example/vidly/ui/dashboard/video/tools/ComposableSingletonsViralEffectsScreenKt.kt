/*
 * Builds five composable lambdas once, when the object is first accessed, so callers share one
 * instance of each instead of creating one per composition. Every field wraps a
 * ViralEffectsScreenLambda value from this package with composableLambdaInstance under its own
 * fixed key, then casts the result to the Composer-and-Int function type.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Function2
import kotlin.Unit

@Suppress("ktlint", "detekt", "lint", "UNCHECKED_CAST")
internal object ComposableSingletonsViralEffectsScreenKt {
  /**
   * Passing false turns off change tracking, which suits blocks that capture no changing values.
   */
  internal val searchPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(-29104139, false,
      ViralEffectsScreenLambda1) as Function2<Composer, Int, Unit>

  internal val searchIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(977577108, false,
      ViralEffectsScreenLambda2) as Function2<Composer, Int, Unit>

  internal val playIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(1271458948, false,
      ViralEffectsScreenLambda3) as Function2<Composer, Int, Unit>

  internal val bestSellerLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(1368068831, false,
      ViralEffectsScreenLambda4) as Function2<Composer, Int, Unit>

  internal val closeIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(803662999, false,
      ViralEffectsScreenLambda5) as Function2<Composer, Int, Unit>
}

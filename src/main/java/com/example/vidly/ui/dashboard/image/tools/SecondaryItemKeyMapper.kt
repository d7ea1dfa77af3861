/*
 * Adapts a per-item key function into an index-based lookup over a list.
 */
package com.example.vidly.ui.dashboard.image.tools

class SecondaryItemKeyMapper(
  private val key: Function1<Any?, Any?>,
  private val items: List<*>
) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = key(items.get(index))
}

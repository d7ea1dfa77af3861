/*
 * Adapts a per-item content-type function into an index-based lookup over a list.
 */
package com.example.vidly.ui.dashboard.image.tools

class SecondaryContentTypeMapper(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<*>
) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = contentType(items.get(index))
}

/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.jaltarel.clinic.ui

private fun <T> itemContentTypeAt(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index -> contentType(items[index]) }

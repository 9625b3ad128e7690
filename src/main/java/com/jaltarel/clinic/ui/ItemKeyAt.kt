/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.jaltarel.clinic.ui

private fun <T> itemKeyAt(key: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { index -> key(items[index]) }

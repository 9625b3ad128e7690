/*
 * A key function that returns null for every item, whatever its value.
 */
package com.jaltarel.clinic.ui

private val noItemKey: (Any?) -> Any? = { null }

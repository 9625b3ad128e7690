package com.jaltarel.clinic.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
private fun LazyItemScope.HomeItem(items: List<JSONObject>, index: Int) {
    // index must be within items, or this throws before the card is drawn.
    val o = items[index]
    ItemCard(o)
}

package com.jaltarel.clinic

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import org.junit.Test

/**
 * Starts the app as its user meets it: the clinic API stand-in from stubs/ on this machine,
 * ApiClient pointed at it, MainActivity in Robolectric. -Dsteps holds what to do, separated by
 * ";": "label=text" types into the field with that label, "relaunch" starts the app anew, anything
 * else taps the control with that text or description. The screen is printed after the launch and after each step.
 */
class StartApp : AppHarness() {
    @Test
    fun start() {
        show("launch")
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            when {
                step == "relaunch" -> relaunch()
                "=" in step -> type(step.substringBefore("="), step.substringAfter("="))
                else -> click(step)
            }
            show(step)
        }
    }

    private fun show(step: String) {
        val busy = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate) or hasText("جارٍ", substring = true)
        repeat(3) { app.waitUntil(10_000) { Thread.sleep(100); app.onAllNodes(busy).fetchSemanticsNodes().isEmpty() } }
        println("── $step")
        lines(app.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
    }

    private fun lines(node: SemanticsNode): List<String> {
        val c = node.config
        val text = (c.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }).joinToString(" ")
        val value = c.getOrNull(SemanticsProperties.EditableText)?.let { ": $it" }.orEmpty()
        val role = c.getOrNull(SemanticsProperties.Role)?.let { "[$it] " }.orEmpty()
        val state = when {
            c.getOrNull(SemanticsProperties.Disabled) != null -> " (disabled)"
            c.getOrNull(SemanticsProperties.Selected) == true -> " (selected)"
            else -> ""
        }
        val here = if (text.isEmpty() && value.isEmpty()) emptyList() else listOf("$role$text$value$state")
        return here + node.children.flatMap(::lines)
    }
}

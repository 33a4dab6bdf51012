/*
 * Holds a composable lambda that draws one line of plain text.
 */
package ui

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable

object SecondScreen {
    val content: @Composable () -> Unit = { BasicText("Second screen") }
}

/*
 * Puts the Compose content from SecondScreen into this activity without the setContent helper. If
 * the first child of the content frame is already a ComposeView, that view only gets the new
 * content. Otherwise a new ComposeView is built, given the content and added with setContentView.
 * Both paths clear the parent composition, so the content composes as its own root.
 */
package com.gallabex.muban

import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import ui.SecondScreen

/**
 * Layout parameters for a newly added ComposeView, wrap-content in both directions.
 */
private val DefaultActivityContentLayoutParams =
    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

class SecondActivity :ComponentActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = SecondScreen.content
        val existingComposeView = window.decorView
            .findViewById<ViewGroup>(android.R.id.content)
            .getChildAt(0) as? ComposeView

        if (existingComposeView != null) with(existingComposeView) {
            setParentCompositionContext(null)
            setContent(content)
        } else ComposeView(this).apply {
            // Set content and parent before setContentView
            setParentCompositionContext(null)
            setContent(content)
            // Set the view tree owners that are still missing before setting the content view
            val decorView = this@SecondActivity.window.decorView
            // The composition needs lifecycle, ViewModel store and saved-state owners on the view
            // tree. Each one is set to this activity only where none is found, so owners already
            // on the decor view are kept.
            if (decorView.findViewTreeLifecycleOwner() == null) {
                decorView.setViewTreeLifecycleOwner(this@SecondActivity)
            }
            if (decorView.findViewTreeViewModelStoreOwner() == null) {
                decorView.setViewTreeViewModelStoreOwner(this@SecondActivity)
            }
            if (decorView.findViewTreeSavedStateRegistryOwner() == null) {
                decorView.setViewTreeSavedStateRegistryOwner(this@SecondActivity)
            }
        }.also { setContentView(it, DefaultActivityContentLayoutParams) }
    }
}

/*
 * Repeats the first screen's setup for fragment_second. The button and text view are looked up by
 * hand, and a missing one raises an exception naming its id. The root and button go into a
 * FragmentBinding built with a different third argument. That binding exists from onCreateView to
 * onDestroyView, and onViewCreated uses it to give the button a FragmentClickListener with its own
 * argument.
 */
package com.gallabex.muban

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.gallabex.epubreader.R
import databinding.FragmentBinding
import listener.FragmentClickListener

class SecondFragment : Fragment() {

    companion object {
        const val defaultIndex = 0
    }

    var binding: FragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_second, container, false)
        // id of the view reported as missing
        var missingId = R.id.button_second
        val button = ViewBindings.findChildViewById<Button>(view, R.id.button_second)
        if (button != null) {
            // From here a failure names the text view, since the button was found.
            missingId = R.id.textview_second
            if (ViewBindings.findChildViewById<TextView>(view, R.id.textview_second) != null) {
                val root = view as NestedScrollView
                binding = FragmentBinding(root, button, 1)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling it lets the destroyed views be collected.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.button.setOnClickListener(FragmentClickListener(this, 3))
    }
}

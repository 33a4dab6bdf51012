/*
 * A DialogFragment subclass that declares no members of its own.
 */
package com.gallabex.muban.page1;

import androidx.fragment.app.DialogFragment;

public class ChangeCSSMenu extends DialogFragment {
}

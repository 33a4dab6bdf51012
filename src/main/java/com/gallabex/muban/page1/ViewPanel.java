/*
 * An abstract Fragment base with no members, which BookView and DataView extend.
 */
package com.gallabex.muban.page1;

import androidx.fragment.app.Fragment;

public abstract class ViewPanel extends Fragment {
}

/*
 * An empty ViewModel with no state or methods of its own.
 */
package Ccom.gallabex.epubreader.page1

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel()

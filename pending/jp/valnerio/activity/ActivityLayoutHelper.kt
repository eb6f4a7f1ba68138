/*
 * Edge-to-edge layout setup for activities, as extension functions on ge; each one acts only on
 * API 35 and above and does nothing on older versions. prepareWindowForEdgeToEdge configures the
 * window and its system-bar appearance, and prepareRootViewForEdgeToEdge resizes the status-bar
 * and navigation-bar scrim views whenever insets are applied.
 */
package jp.valnerio.activity

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import androidx.appcompat.widget.Toolbar
import jp.valnerio.R
import unnamed.a51
import unnamed.aj5
import unnamed.ge
import unnamed.jb5
import unnamed.my1
import unnamed.xi5
import unnamed.xm0
import unnamed.yi5

internal fun ge.prepareRootViewForEdgeToEdge(root: View) {
    if (Build.VERSION.SDK_INT >= 35) {
        root.setOnApplyWindowInsetsListener { _, insets ->
            val top = a51.g(insets.getInsets(WindowInsets.Type.systemBars()))
            val bottom = a51.j(insets.getInsets(WindowInsets.Type.systemBars()))
            findViewById<View>(R.id.statusBarScrim).layoutParams.height = top
            findViewById<View>(R.id.navigationBarScrim).layoutParams.height = bottom
            insets
        }
    }
}

internal fun ge.prepareWindowForEdgeToEdge() {
    if (Build.VERSION.SDK_INT >= 35) {
        xm0.J(window, false)
        window.isNavigationBarContrastEnforced = true

        val currentWindow: Window = window
        window.decorView
        val controller: my1 = when {
            Build.VERSION.SDK_INT >= 35 -> aj5(currentWindow)
            Build.VERSION.SDK_INT >= 30 -> yi5(currentWindow)
            else -> xi5(currentWindow)
        }
        controller.run {
            a0(false) // get light color icons
            Z(false) // get light color icons
            // always lay out into the display cutout area
            jb5.p(window.attributes, 3)
        }
    }
}

internal fun ge.setUpActionBar(toolbarId: Int) {
    if (Build.VERSION.SDK_INT >= 35) {
        // Below API 35 this call leaves the action bar untouched and does not look up the toolbar.
        setSupportActionBar(findViewById<Toolbar>(toolbarId))
    }
}

/*
 * Interface for a host that sets up a child screen's toolbar and turns its bottom bar on or off.
 */
package com.dalrafen.infotainment.da.proxy

import androidx.appcompat.widget.Toolbar

interface NavigationToolbarHandler{
    fun setupToolbar(childToolbar: Toolbar)
    fun setupBottomBar(enable: Boolean)
}

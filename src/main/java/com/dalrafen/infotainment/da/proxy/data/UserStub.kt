/*
 * Holds one sample User with id 1 and an empty Uri, shared inside this module.
 */
package com.dalrafen.infotainment.da.proxy.data

import android.net.Uri

import com.dalrafen.infotainment.da.proxy.data.model.User

object UserStub {
    internal val DEFAULT_USER =
        User(1, "Alex Sample", "+91 9000000000", "alex.sample@mail.example", "18 Nov 1990", Uri.EMPTY, false, "")
}

package com.dalrafen.infotainment.da.proxy.data.model

import android.net.Uri

/**
 * isLogged is a nullable Boolean, so null is a third state apart from true and false.
 */
data class User(
    var id: Int,
    var userName: String?,
    var mobileNumber: String?,
    var email: String?,
    var dob: String?,
    var photo: Uri?,
    var isLogged: Boolean?,
    var authNumber: String?

)

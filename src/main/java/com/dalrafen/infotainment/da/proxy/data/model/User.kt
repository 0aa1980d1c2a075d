package com.dalrafen.infotainment.da.proxy.data.model

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isLogged is a nullable Boolean, so null is a third state apart from true and false.
 */
@Entity(tableName = "user")
data class User(
    @PrimaryKey var id: Int,
    var userName: String?,
    var mobileNumber: String?,
    var email: String?,
    var dob: String?,
    var photo: Uri?,
    var isLogged: Boolean?,
    var authNumber: String?

)

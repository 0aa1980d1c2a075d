/*
 * Room entity linking a template's path and name to a notification id.
 */
package com.dalrafen.infotainment.da.proxy.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "templates")
class Template(@PrimaryKey(autoGenerate = true) var id: Int?, val notificationId: Int, val path: String?, val name: String?)

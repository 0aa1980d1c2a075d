/*
 * Converts column values that Room cannot store directly: a Uri to its string form, a Date to
 * epoch milliseconds, and each of the four enums to its ordinal. Each pair maps null to null in
 * both directions, so nullable columns stay NULL.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import android.net.Uri

import androidx.room.TypeConverter

import com.dalrafen.infotainment.da.proxy.data.model.EventType
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType
import com.dalrafen.infotainment.da.proxy.data.model.OtaOperateType
import com.dalrafen.infotainment.da.proxy.data.model.OtaUpdateType

import java.util.Date

class Converters {
    /**
     * A null Uri is stored as NULL and read back as null.
     */
    @TypeConverter
    fun toString(uri: Uri?): String? = uri?.toString()

    @TypeConverter
    fun fromString(value: String?): Uri? = value?.run { Uri.parse(this) }

    /**
     * Enums are stored by ordinal, so reordering or inserting constants changes what existing rows
     * read back as. An integer outside 0 until values().size throws on read.
     */
    @TypeConverter
    fun fromNotificationType(value: NotificationType?): Int? = value?.ordinal

    @TypeConverter
    fun toNotificationType(type: Int?): NotificationType? {
        return if (type == null) null else NotificationType.values()[type]
    }

    @TypeConverter
    fun fromOtaOperateType(value: OtaOperateType?): Int? = value?.ordinal

    @TypeConverter
    fun toOtaOperateType(type: Int?): OtaOperateType? {
        return if (type == null) null else OtaOperateType.values()[type]
    }

    @TypeConverter
    fun fromOtaUpdateType(value: OtaUpdateType?): Int? = value?.ordinal

    @TypeConverter
    fun toOtaUpdateType(type: Int?): OtaUpdateType? {
        return if (type == null) null else OtaUpdateType.values()[type]
    }

    /**
     * The value is milliseconds since the epoch, so a Date at the epoch is stored as 0, which is
     * distinct from NULL.
     */
    @TypeConverter
    fun fromDate(value: Date?): Long? = value?.time

    @TypeConverter
    fun toDate(value: Long?): Date? = if (value == null) null else Date(value)

    @TypeConverter
    fun fromEventType(value: EventType?): Int? = value?.ordinal

    @TypeConverter
    fun toEventType(type: Int?): EventType? {
        return if (type == null) null else EventType.values()[type]
    }

}

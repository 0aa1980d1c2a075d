package com.dalrafen.infotainment.da.proxy.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event")
class Event (
    @PrimaryKey(autoGenerate = true) var id: Int?,
    var eventId: String?,
    @ColumnInfo(name = "event_type") var eventType: EventType?,
    val description: String?
){
    /**
     * Passes a null id so Room generates it on insert; systemId fills eventId.
     */
    constructor(systemId: String?, eventType: EventType, description: String?) : this(null, systemId, eventType, description)
}

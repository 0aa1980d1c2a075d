package com.dalrafen.infotainment.da.proxy.data.model

class Event (
    var id: Int?,
    var eventId: String?,
    var eventType: EventType?,
    val description: String?
){
    /**
     * Builds an event with no id, taking the system id as eventId.
     */
    constructor(systemId: String?, eventType: EventType, description: String?) : this(null, systemId, eventType, description)
}

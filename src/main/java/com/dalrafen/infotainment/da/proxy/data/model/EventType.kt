/*
 * Two event kinds whose toString gives the labels appEvent and huEvent.
 */
package com.dalrafen.infotainment.da.proxy.data.model

enum class EventType{
    APPLICATION{
        override fun toString() = "appEvent"
    },
    HEADUNIT{
        override fun toString() = "huEvent"
    }
}

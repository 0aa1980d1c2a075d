/*
 * Two feedback kinds: one tied to the vehicle, one generic.
 */
package com.dalrafen.infotainment.da.proxy.data.model

enum class FeedbackType{
    VEHICLE,
    GENERIC
}

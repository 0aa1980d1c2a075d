/*
 * Holds a fixed list of two sample Vehicle records for use inside this module.
 */
package com.dalrafen.infotainment.da.proxy.data

import android.net.Uri

import com.dalrafen.infotainment.da.proxy.data.model.Vehicle

import java.util.Date

object VehicleStub {
    /**
     * Both entries carry the same values: id 0, empty Uris, empty strings for the later text
     * fields, both flags false, and a Date at zero milliseconds, the start of the epoch.
     */
    internal val DEFAULT_CARS = listOf(
        Vehicle(
            0,
            "Baleno",
            "1.2",
            "2021",
            "78965412",
            "Smart hybrid delta Petrol Sand",
            Uri.EMPTY,
            Uri.EMPTY,
            "",
            "",
            "",
            "",
            false,
            Date(0L),
            false,
        ),
        Vehicle(
            0,
            "Baleno",
            "1.2",
            "2021",
            "78965412",
            "Smart hybrid delta Petrol Sand",
            Uri.EMPTY,
            Uri.EMPTY,
            "",
            "",
            "",
            "",
            false,
            Date(0L),
            false,
        ),
    )
}

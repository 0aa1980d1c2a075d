/*
 * Turns a byte count into a short, readable size with at most one decimal place, using 1024-based
 * steps.
 */
package com.dalrafen.infotainment.da.proxy.swmclient

import java.math.BigDecimal
import java.text.DecimalFormat

class SWMClientUtils {

    companion object {
        fun formatSize(size: Long): String {
            var value: BigDecimal? = null
            lateinit var type: String
            // Thresholds are checked from largest to smallest, so each size gets the biggest unit
            // it reaches; anything under 1024 falls through with value still null.
            if (size >= 1024 * 1024 * 1024) {
                value = BigDecimal(size / (1024 * 1024 * 1024).toDouble())
                type = "gb"
            } else if (size >= 1024 * 1024) {
                value = BigDecimal(size / (1024 * 1024).toDouble())
                type = "mb"
            } else if (size >= 1024) {
                value = BigDecimal(size / (1024).toDouble())
                type = "KB"
            }
            if (value != null) {
                // ROUND_UP rounds away from zero, so 1100 bytes gives 1.07 and becomes "1.1 KB".
                // The "#.#" pattern then drops a trailing zero, so 2048 bytes prints as "2 KB".
                value = value.setScale(1, BigDecimal.ROUND_UP)
                return DecimalFormat("#.#").format(value.toDouble()) + " " + type
            } else {
                return "$size bytes"
            }
        }
    }

}

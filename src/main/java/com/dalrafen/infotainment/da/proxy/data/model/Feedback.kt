/*
 * Holds one feedback entry: its kind, a rating, title and subtitle texts, and an array of optional
 * URIs.
 */
package com.dalrafen.infotainment.da.proxy.data.model

import android.net.Uri

data class Feedback (
    val type: FeedbackType,
    val rate: Float,
    val title: String,
    val subtitle: String,
    val uriArray: Array<Uri?>
) {
    // The uri array is compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so only another Feedback can be equal.
        if (javaClass != other?.javaClass) return false

        other as Feedback

        if (type != other.type) return false
        if (rate != other.rate) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (!uriArray.contentEquals(other.uriArray)) return false

        return true
    }

    /**
     * Folds the fields in the same order equals compares them, multiplying by 31 at each step, so
     * equal entries give equal hashes.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + rate.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + uriArray.contentHashCode()
        return result
    }
}

package com.dalrafen.infotainment.da.proxy.repository

import com.dalrafen.infotainment.da.proxy.data.model.Feedback

/**
 * Reports success for any feedback by invoking the callback with true immediately.
 */
class FeedbackRepository {

    fun sendFeedback(feedback: Feedback, callback: (Boolean) -> Unit) {
        callback.invoke(true)
    }
}

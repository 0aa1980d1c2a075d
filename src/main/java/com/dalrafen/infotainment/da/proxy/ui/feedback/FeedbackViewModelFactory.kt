/*
 * Returns a FeedbackViewModel over the repository it holds, whatever class is asked for; the cast
 * is unchecked, so callers must ask for that type.
 */
package com.dalrafen.infotainment.da.proxy.ui.feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalrafen.infotainment.da.proxy.repository.FeedbackRepository

class FeedbackViewModelFactory(
    private val feedbackRepository: FeedbackRepository
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        FeedbackViewModel(feedbackRepository) as T
}

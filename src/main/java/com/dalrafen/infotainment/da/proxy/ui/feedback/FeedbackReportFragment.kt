/*
 * Shows the report screen after a feedback item is chosen. It reads the type, title, subtitle,
 * initial rating and screenshot URIs from the fragment arguments, then sends a Feedback through
 * FeedbackViewModel each time the rating bar changes. The send callback stores whether the latest
 * send succeeded in isFeedbackRated. The send-another link only navigates back to the feedback
 * screen while that flag is true, and shows an error toast otherwise. The arguments are read in
 * onViewCreated before the listeners are set, since every send builds its Feedback from these
 * fields.
 */
package com.dalrafen.infotainment.da.proxy.ui.feedback

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.data.model.Feedback
import com.dalrafen.infotainment.da.proxy.data.model.FeedbackType
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.showLongToast
import com.dalrafen.infotainment.da.proxy.utils.Injector

class FeedbackReportFragment : BaseFragment(R.layout.fragment_feedback_report) {
    private var title: String = " "
    private var subTitle: String = ""
    private var rating: Float = 0F
    private var uriArray: Array<Uri?> = arrayOfNulls(4)
    private var feedBackType: FeedbackType = FeedbackType.VEHICLE
    /**
     * Set only by the send callback, and a later failed send clears it again, so it reflects the
     * most recent attempt rather than any past success.
     */
    var isFeedbackRated: Boolean = false
    private val feedbackViewModel: FeedbackViewModel by viewModels {
        Injector.provideFeedbackViewModelFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rating = arguments?.getFloat(Constants.FEEDBACK_RATING, 0F)!!
        // The stored int is an ordinal into FeedbackType, so 0 selects the first constant and 1
        // the second.
        feedBackType = FeedbackType.values()[arguments?.getInt(Constants.FEEDBACK_TYPE, 0)!!]
        title = arguments?.getString(Constants.FEEDBACK_TITLE, "").toString()
        subTitle = arguments?.getString(Constants.FEEDBACK_SUBTITLE, "").toString()
        // Throws if the screenshot array was never put in the arguments. Arguments restored from
        // saved state hold a Parcelable array, so each element is cast, not the array.
        uriArray = arguments?.getParcelableArray(Constants.FEEDBACK_SCREENSHOT)!!.map { it as Uri? }.toTypedArray()
        requireView().findViewById<TextView>(R.id.send_another).setOnClickListener {
            if (isFeedbackRated) {
                findNavController().navigate(R.id.action_feedbackReport_to_nav_feedback)
            } else {
                context?.let {
                    it.showLongToast(
                        getString(R.string.rating_error)
                    )
                }
            }
        }

        // Every rating change sends a complete new report, not just the new rating, so changing
        // the stars twice sends two reports.
        requireView().findViewById<RatingBar>(R.id.rating_bar)
            .setOnRatingBarChangeListener { _, rating, _ ->
                this.rating = rating
                sendFeedBackWithRating()
            }
    }

    private fun sendFeedBackWithRating() {
        feedbackViewModel.sendFeedBack(getFeedBackWithRating()) {
            if (it) {
                isFeedbackRated = true
                context?.let {
                    it.showLongToast(
                        getString(R.string.feedback_success_message)
                    )
                }
            } else {
                isFeedbackRated = false
                context?.let {
                    it.showLongToast(
                        getString(R.string.feedback_failure_message)
                    )
                }
            }
        }
    }

    private fun getFeedBackWithRating(): Feedback {
        // Reads the fields at call time, so the rating assigned by the listener just before the
        // call is the one sent.
        return Feedback(feedBackType, rating, title, subTitle, uriArray)
    }
}

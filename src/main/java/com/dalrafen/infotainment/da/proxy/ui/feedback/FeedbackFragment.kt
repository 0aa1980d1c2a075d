/*
 * Collects a feedback report made of a type chosen in a radio group, a title and a description,
 * and up to four screenshot URIs. Each thumbnail button opens a take/remove alert. Taking a photo
 * starts an activity for a result, keyed by that thumbnail's request code, and onActivityResult
 * then fills the matching uriArray slot and shows the bitmap. Sending needs both text fields to be
 * non-empty. It builds a Feedback from the shared fields and, on success, navigates to the report
 * screen with those same fields as arguments. getFeedBack must run before
 * navigateToFeedbackReport, because the navigation reads the values that it stores.
 */
package com.dalrafen.infotainment.da.proxy.ui.feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.data.model.Feedback
import com.dalrafen.infotainment.da.proxy.data.model.FeedbackType
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.ui.popUpDialogs.takePhotoAlert
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.createBitmap
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.showLongToast
import com.dalrafen.infotainment.da.proxy.utils.Injector

class FeedbackFragment : BaseFragment(R.layout.fragment_feedback) {

    /**
     * Scoped to this fragment and built by the factory from Injector, so the same instance
     * survives configuration changes while the fragment lives.
     */
    private val feedbackViewModel: FeedbackViewModel by viewModels { Injector.provideFeedbackViewModelFactory() }

    /**
     * Kept in step with the radio group by the listener set in onViewCreated.
     */
    private var feedBackType: FeedbackType = FeedbackType.VEHICLE
    /**
     * Reset and read back by getFeedBack, so the values navigateToFeedbackReport sends match what
     * was submitted.
     */
    private var rating: Float = 0.0f
    private var title: String = " "
    private var subTitle: String = ""

    /**
     * Holds one slot per thumbnail, with indices 0 to 3 matching codes 101 to 104, and null means
     * no image. Gaps stay in place, so choosing only the second image gives [null, uri, null,
     * null].
     */
    private var uriArray: Array<Uri?> = arrayOfNulls(4)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The current check is read first so the type is right even if the user never changes the
        // selection. If no button is checked the id is -1, which falls to VEHICLE.
        with(requireView().findViewById<RadioGroup>(R.id.radio_group)) {
            feedBackType = getFeedbackType(checkedRadioButtonId)
            setOnCheckedChangeListener { _, checkedId ->
                feedBackType = getFeedbackType(checkedId)
            }
        }

        requireView().findViewById<Button>(R.id.send_button).setOnClickListener {
            // Both fields are required; otherwise only a toast is shown and nothing is sent.
            if (requireView().findViewById<EditText>(R.id.et_input_title).text.isNotEmpty() &&
                requireView().findViewById<EditText>(R.id.et_input_subtitle).text.isNotEmpty()
            ) {
                // The callback receives whether the submission succeeded, and only success leaves
                // this screen.
                feedbackViewModel.sendFeedBack(getFeedBack()) { isFeedBackSubmitted ->
                    if (isFeedBackSubmitted)
                        navigateToFeedbackReport()
                    else context?.showLongToast(getString(R.string.feedback_failure_message))
                }
            } else
                context?.showLongToast(getString(R.string.field_empty))
        }

        with(requireView()) {
            // Each thumbnail passes its own code, which is used both as the activity request code
            // and as the key for removing that image.
            findViewById<ImageButton>(R.id.first_screenshot).setOnClickListener { chooseScreenshot(CHOOSE_FIRST_IMAGE_CODE) }
            findViewById<ImageButton>(R.id.second_screenshot).setOnClickListener { chooseScreenshot(CHOOSE_SECOND_IMAGE_CODE) }
            findViewById<ImageButton>(R.id.third_screenshot).setOnClickListener { chooseScreenshot(CHOOSE_THIRD_IMAGE_CODE) }
            findViewById<ImageButton>(R.id.fourth_screenshot).setOnClickListener { chooseScreenshot(CHOOSE_FOURTH_IMAGE_CODE) }
        }
    }

    private fun chooseScreenshot(imageCode: Int) {
        // The alert reports the tapped list position, and positions other than take or remove do
        // nothing.
        requireContext().takePhotoAlert { position: Int ->
            when (position) {
                TAKE_PHOTO_ITEM_ID -> chooseImageIntent(imageCode)
                REMOVE_PHOTO_ITEM_ID -> deleteSelectedImage(imageCode)
            }
        }
    }

    /**
     * Puts the thumbnail back to the add icon with its 40 px top and bottom padding and empties its
     * uriArray slot, so the removed image is not sent. Codes other than the four thumbnail codes
     * are ignored.
     */
    private fun deleteSelectedImage(imageCode: Int) {
        when (imageCode) {
            CHOOSE_FIRST_IMAGE_CODE -> {
                requireView().findViewById<ImageButton>(R.id.first_screenshot).setPadding(0, 40, 0, 40)
                requireView().findViewById<ImageButton>(R.id.first_screenshot).setImageDrawable(requireContext().getDrawable(R.drawable.feedback_image_add))
                uriArray[0] = null
            }
            CHOOSE_SECOND_IMAGE_CODE -> {
                requireView().findViewById<ImageButton>(R.id.second_screenshot).setPadding(0, 40, 0, 40)
                requireView().findViewById<ImageButton>(R.id.second_screenshot).setImageDrawable(requireContext().getDrawable(R.drawable.feedback_image_add))
                uriArray[1] = null
            }
            CHOOSE_THIRD_IMAGE_CODE -> {
                requireView().findViewById<ImageButton>(R.id.third_screenshot).setPadding(0, 40, 0, 40)
                requireView().findViewById<ImageButton>(R.id.third_screenshot).setImageDrawable(requireContext().getDrawable(R.drawable.feedback_image_add))
                uriArray[2] = null
            }
            CHOOSE_FOURTH_IMAGE_CODE -> {
                requireView().findViewById<ImageButton>(R.id.fourth_screenshot).setPadding(0, 40, 0, 40)
                requireView().findViewById<ImageButton>(R.id.fourth_screenshot).setImageDrawable(requireContext().getDrawable(R.drawable.feedback_image_add))
                uriArray[3] = null
            }
        }
    }

    /**
     * The thumbnail code is used as the request code so onActivityResult can tell which slot to
     * fill. Nothing is started if the fragment has no context.
     */
    private fun chooseImageIntent(imageCode: Int) =
        context?.let { startActivityForResult(feedbackViewModel.chooseImageIntent(it), imageCode) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unknown request codes, and results other than RESULT_OK such as a cancelled pick, leave
        // the thumbnail and its slot unchanged.
        when (requestCode) {
            CHOOSE_FIRST_IMAGE_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Padding is cleared so the picked image fills the button, the reverse of the
                    // 40 px used for the add icon.
                    requireView().findViewById<ImageButton>(R.id.first_screenshot).setPadding(0, 0, 0, 0)
                    requireView().findViewById<ImageButton>(R.id.first_screenshot).setImageBitmap(requireActivity().createBitmap(data?.data!!))
                    uriArray[0] = data?.data!!
                }
            }
            CHOOSE_SECOND_IMAGE_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    requireView().findViewById<ImageButton>(R.id.second_screenshot).setPadding(0, 0, 0, 0)
                    requireView().findViewById<ImageButton>(R.id.second_screenshot).setImageBitmap(requireActivity().createBitmap(data?.data!!))
                    uriArray[1] = data?.data!!
                }
            }
            CHOOSE_THIRD_IMAGE_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    requireView().findViewById<ImageButton>(R.id.third_screenshot).setPadding(0, 0, 0, 0)
                    requireView().findViewById<ImageButton>(R.id.third_screenshot).setImageBitmap(requireActivity().createBitmap(data?.data!!))
                    uriArray[2] = data?.data!!
                }
            }
            CHOOSE_FOURTH_IMAGE_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    requireView().findViewById<ImageButton>(R.id.fourth_screenshot).setPadding(0, 0, 0, 0)
                    requireView().findViewById<ImageButton>(R.id.fourth_screenshot).setImageBitmap(requireActivity().createBitmap(data?.data!!))
                    uriArray[3] = data?.data!!
                }
            }
        }
    }

    /**
     * Maps rb1 to VEHICLE and rb2 to GENERIC, and any other id, including -1, to VEHICLE.
     */
    private fun getFeedbackType(radioGroupId: Int): FeedbackType {
        return when (radioGroupId) {
            R.id.rb1 -> {
                FeedbackType.VEHICLE

            }
            R.id.rb2 -> {
                FeedbackType.GENERIC
            }
            else -> FeedbackType.VEHICLE
        }
    }

    private fun getFeedBack(): Feedback {
        // Set to zero on each send, since no control in this fragment supplies a rating.
        rating = 0.0f
        title = requireView().findViewById<EditText>(R.id.et_input_title).text.toString()
        subTitle = requireView().findViewById<EditText>(R.id.et_input_subtitle).text.toString()
        return Feedback(feedBackType, rating, title, subTitle, uriArray)
    }

    private fun navigateToFeedbackReport() {
        // The type travels as its ordinal, so the receiver must map it back using the FeedbackType
        // declaration order.
        findNavController().navigate(R.id.action_nav_feedback_to_feedbackReport, bundleOf(Constants.FEEDBACK_RATING to rating, Constants.FEEDBACK_TYPE to feedBackType.ordinal, Constants.FEEDBACK_TITLE to title, Constants.FEEDBACK_SUBTITLE to subTitle, Constants.FEEDBACK_SCREENSHOT to uriArray))
    }

    companion object {
        /**
         * Each code is both a request code and a thumbnail key, and the when branches map code 101
         * to slot 0 through 104 to slot 3.
         */
        const val CHOOSE_FIRST_IMAGE_CODE = 101
        const val CHOOSE_SECOND_IMAGE_CODE = 102
        const val CHOOSE_THIRD_IMAGE_CODE = 103
        const val CHOOSE_FOURTH_IMAGE_CODE = 104

        /**
         * These are positions in the list shown by takePhotoAlert, where 0 means take a photo and
         * 1 means remove it.
         */
        const val TAKE_PHOTO_ITEM_ID = 0
        const val REMOVE_PHOTO_ITEM_ID = 1
    }
}

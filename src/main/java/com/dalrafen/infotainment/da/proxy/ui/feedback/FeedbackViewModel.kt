/*
 * Passes feedback through to FeedbackRepository and builds an image chooser that offers both
 * gallery picking and camera capture. Each base intent is copied once for every app that can
 * handle it, pinned to that app's package, and collected in one list. The last entry becomes the
 * chooser's main target and the rest are added as initial intents.
 */
package com.dalrafen.infotainment.da.proxy.ui.feedback

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.data.model.Feedback
import com.dalrafen.infotainment.da.proxy.repository.FeedbackRepository
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.getNewPhotoFileUri

/**
 * ViewModel for the feedback screens.
 */
class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : ViewModel() {

    fun sendFeedBack(feedback: Feedback, callback: (result: Boolean) -> Unit) {
        feedbackRepository.sendFeedback(feedback) {
            callback.invoke(it)
        }
    }

    /**
     * Returns null when no installed activity handles either picking or capture.
     */
    fun chooseImageIntent(context: Context): Intent? {
        val intents: MutableList<Intent> = mutableListOf()
        val pickIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.flags = Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        var takePhotoIntent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var outputFileUri = context.getNewPhotoFileUri()
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        addIntentsToList(
            context,
            intents,
            pickIntent
        )
        addIntentsToList(
            context,
            intents, takePhotoIntent
        )
        // Pick targets are added before capture targets. With one gallery app and two camera apps,
        // the list holds three intents: the second camera app becomes the main target and the
        // other two go into EXTRA_INITIAL_INTENTS.
        if (intents.size > 0) {
            var chooserIntent =
                Intent.createChooser(
                    intents.removeAt(intents.size - 1),
                    context.getString(R.string.my_profile_select_image_from_gellery)
                )
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intents.toTypedArray<Parcelable>()
            )
            return chooserIntent
        } else {
            return null
        }
    }

    private fun addIntentsToList(
        context: Context,
        list: MutableList<Intent>,
        intent: Intent
    ): MutableList<Intent> {
        var resInfo = context.packageManager.queryIntentActivities(intent, 0);
        for (resolveInfo in resInfo) {
            var packageName = resolveInfo.activityInfo.packageName;
            // Copying keeps the action, data and the EXTRA_OUTPUT extra, so each per-package
            // capture intent carries the same output file URI.
            var targetedIntent =
                Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }
}

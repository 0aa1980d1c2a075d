/*
 * Extension helpers on Context and View for launching apps, opening store links, converting units,
 * controlling the soft keyboard, showing toasts, building event ids, vibrating, loading downscaled
 * images and creating a shareable photo file. The functions share no state beyond the fixed
 * vibration length and are used by importing them from the ContextExt object. The keyboard helpers
 * post their work to the view's queue, and the photo helper returns a FileProvider content URI
 * instead of a file path.
 */
package com.dalrafen.infotainment.da.proxy.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dalrafen.infotainment.da.proxy.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random

object ContextExt {

    /**
     * Vibration length in milliseconds, used on both API branches.
     */
    private const val vibrationTime: Long = 500L

    /**
     * Evaluates to null and starts nothing when the package has no launch intent.
     */
    fun Context.runApp(pkName: String) = packageManager?.getLaunchIntentForPackage(pkName)?.let {
        this.startActivity(it)
    }

    fun Context.openGooglePlay(appPackageName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setPackage("com.android.vending")
        try {
            // Tries the store app first and falls back to the web URL, for any app, when no
            // activity handles the market scheme. The fallback can still throw if nothing handles it.
            intent.data = Uri.parse("market://details?id=$appPackageName")
            this.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Clearing the package lets any app that handles the web URL open it.
            intent.setPackage(null)
            intent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            this.startActivity(intent)
        }
    }

    /**
     * The result is not rounded: 16 dp at density 2.0 gives 32.0 px.
     */
    fun Context.convertDpToPx(dp: Float) =
        dp.times(resources.displayMetrics.density)

    /**
     * Posting defers the work until the view's queue runs it, and clearing before requesting focus
     * makes focus be taken again on a view that already had it.
     */
    fun View.showKeyboard() =
        post {
            this.clearFocus()
            this.requestFocus()
            val inputMethodManager: InputMethodManager? =
                (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            inputMethodManager?.showSoftInput(this, InputMethodManager.SHOW_FORCED)
        }

    fun View.hideKeyboard() =
        post {
            this.clearFocus()
            this.requestFocus()
            val inputMethodManager: InputMethodManager? =
                (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            inputMethodManager?.hideSoftInputFromWindow(this.windowToken, 0)
        }

    fun Context.showShortToast(message: String) {
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_SHORT
        ).show()
    }

    fun Context.showLongToast(message: String) {
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * A 14-digit timestamp followed by an unpadded 0 to 9999, so ids are 15 to 18 characters long,
     * and two calls in the same second differ only by the random suffix.
     */
    fun Context.generateAppEventId() : String = SimpleDateFormat(
        "yyyyMMddHHmmss",
        Locale.getDefault()
    ).format(
            Calendar.getInstance()
                .getTime()
        ) + Random.nextInt(0, 10000)

    @Suppress("DEPRECATION")
    fun Context.vibrate() {
        val vibrator = (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(vibrationTime, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            // Below API 26 only the deprecated duration-only overload exists.
            vibrator!!.vibrate(vibrationTime)
        }
    }

    fun Context.createBitmap(selectedImage: Uri, preferredSize : Int = 256) : Bitmap? {
        contentResolver.openFileDescriptor(selectedImage, "r")?.use {
            val options = BitmapFactory.Options()
            // The first decode reads only the dimensions into options and allocates no pixels.
            options.inJustDecodeBounds = true

            BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)

            // For a 1024x768 image and size 256 this gives min(4, 3) = 3, which BitmapFactory
            // rounds down to a sample size of 2; images smaller than 256 give 0, which the decoder
            // treats as 1.
            val scale = kotlin.math.min(options.outWidth / preferredSize, options.outHeight / preferredSize)
            options.inJustDecodeBounds = false
            options.inSampleSize = scale
            return BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, options)
        }
        // Reached when openFileDescriptor yields null.
        return null
    }

    internal fun Context.getNewPhotoFileUri(): Uri {
        val privateRootDir = File(getExternalFilesDir(Environment.DIRECTORY_DCIM).toString())
        privateRootDir.mkdirs()

        // Names are unique only to the second, so two calls in the same second delete and recreate
        // the same file.
        val fileName = "IMG_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.jpg"
        val imageFile = File(privateRootDir, fileName)
        if(imageFile.exists()) imageFile.delete()
        imageFile.createNewFile()
        // The authority must match a declared provider, and the file must lie under one of its
        // configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
            this,
            "com.oem1.infotainment.da.proxy." + this.getString(R.string.file_provider_name),
            imageFile
        )
    }

}

/*
 * Stateless helpers for comparing version names, checking whether a package is installed, and
 * converting images between Drawable, Bitmap, Base64 text and a cached PNG file.
 */
package com.dalrafen.infotainment.da.proxy.repository

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.util.Base64
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream
import java.io.File

object ConverterUtil {

    const val BITMAP_COMPRESS_QUALITY = 100

    // Any difference between the two version names counts as an available update
    fun isUpdateAvailable(oldVersionName: String?, newVersionName: String?): Boolean {

        // compareValues treats two nulls as equal (no update) and a null against a non-null as
        // different, so null versus "1.0" returns true.
        return compareValues(oldVersionName, newVersionName) != 0
    }

    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch below turns that into false.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun Drawable.encodeBase64(): String {
        val bitmap = this.toBitmap()
        val byteArrayOS = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect on the output.
        bitmap.compress(
            Bitmap.CompressFormat.PNG,
            BITMAP_COMPRESS_QUALITY,
            byteArrayOS
        )
        // DEFAULT flags insert line breaks into long output; the decoder below uses the same
        // flags.
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT)
    }

    fun String.base64toBitMap(): Bitmap {
        val arr = decodeBase64(this)
        // Base64.decode throws IllegalArgumentException if the text is not valid Base64.
        return BitmapFactory.decodeByteArray(arr, 0, arr!!.size)
    }

    private fun decodeBase64(base64String: String): ByteArray? {
        return Base64.decode(base64String, Base64.DEFAULT)
    }

    fun Drawable.mergeDrawables(second: Drawable): Drawable {

        val layers = arrayOfNulls<Drawable>(2)
        layers[0] = this
        layers[1] = second

        // LayerDrawable draws its layers in array order, so second is painted on top of the
        // receiver.
        return LayerDrawable(layers)
    }

    fun Bitmap.getImageUri(filename: String): Uri? {
        // The file goes to java.io.tmpdir, which Android points at the app's cache folder; an
        // existing file of that name is overwritten.
        val file = File(System.getProperty("java.io.tmpdir"), "$filename.png")
        file.outputStream().use { out ->
            this.compress(Bitmap.CompressFormat.PNG, 85, out)
            out.flush()
        }
        return Uri.fromFile(file)
    }

}

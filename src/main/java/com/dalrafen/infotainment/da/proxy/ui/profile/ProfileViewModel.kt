/*
 * Holds profile-screen state and forwards vehicle reads and writes to a VehicleRepository, whose
 * vehicles LiveData it exposes directly. It also builds a chooser Intent over the activities that
 * can pick an image from external media, recording a fresh photo file Uri on the temporary user. A
 * chosen Bitmap is saved as a JPEG in app files off the main thread. Set temporaryUserData before
 * calling chooseImageIntent if the new Uri should be kept, because a null user silently drops it.
 */
package com.dalrafen.infotainment.da.proxy.ui.profile

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.data.model.User
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.repository.VehicleRepository
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.getNewPhotoFileUri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileViewModel(private val vehicleRepository: VehicleRepository) : ViewModel() {
    private val emptyUser = User(
        1,
        "",
        "",
        "",
        "",
        Uri.EMPTY,
        false,
        ""
    )
    var temporaryUserData: User? = null
    /**
     * Read once at construction, so this is the repository's own LiveData instance; reassigning
     * this var changes only what observers of the view model see.
     */
    var vehicleList: LiveData<List<Vehicle>> = vehicleRepository.vehicles

    fun addVehicle(vehicle: Vehicle) = vehicleRepository.addVehicle(vehicle)
    fun addVehicles(vehicle: List<Vehicle>) = vehicleRepository.addVehicles(vehicle)
    /**
     * Callback-based lookups pass straight through, and the repository decides when and on which
     * thread the callback runs.
     */
    fun findVehicle(vin: String, callback: (Vehicle?) -> Unit) =
        vehicleRepository.findByVin(vin, callback)

    fun getVehicle(vin: String) = vehicleRepository.getByVIN(vin)
    fun updateVehicle(vehicle: Vehicle) = vehicleRepository.update(vehicle)
    fun removeVehicle(vehicleDbId: Int) = vehicleRepository.removeVehicle(vehicleDbId)
    fun refreshVehicleLiveData() = vehicleRepository.refreshLiveData()

    var savedBitmapUri: Uri? = Uri.EMPTY

    fun chooseImageIntent(context: Context): Intent? {
        val intents = mutableListOf<Intent>()
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            flags = Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        }
        val photoUri = context.getNewPhotoFileUri()
        // With no temporary user set, the safe call discards the new Uri.
        temporaryUserData?.photo = photoUri

        var chooserIntent: Intent? = null
        val sortedIntents = addIntentsToList(context, intents, pickIntent)
        if (sortedIntents.size > 0) {
            // The last resolved intent becomes the chooser's main target and the rest go in
            // EXTRA_INITIAL_INTENTS; if apps A, B and C are found, C is the target and A and B are
            // the extras. If none are found, the method returns null.
            chooserIntent = Intent.createChooser(
                sortedIntents.removeAt(sortedIntents.size - 1),
                context.getString(R.string.my_profile_select_image_from_gellery)
            )
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sortedIntents.toTypedArray())
        }
        return chooserIntent
    }

    private fun addIntentsToList(
        context: Context,
        list: MutableList<Intent>,
        intent: Intent
    ): MutableList<Intent> {
        // Each matching activity gets its own copy of the intent, pinned to its package; the
        // passed list is filled in place and returned rather than copied.
        val resInfo = context.packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            val targetedIntent = Intent(intent)
            targetedIntent.setPackage(packageName)
            list.add(targetedIntent)
        }
        return list
    }

    /**
     * Does the file work on IO and runs the callback back on Main, where it may touch views. Each
     * call overwrites the same "userPhoto.jpg", so an earlier Uri ends up pointing at the newest
     * image.
     */
    fun saveBitmap(selectedImage: Bitmap, externalFilesDir: File?, callback: (Uri) -> Unit): Job =
        viewModelScope.launch(Dispatchers.Main) {
            val photoUri = withContext(Dispatchers.IO) {
                val photoFile = File(externalFilesDir, "userPhoto.jpg")
                // Does nothing when the file already exists; FileOutputStream then truncates it
                // before writing.
                photoFile.createNewFile()

                val bos = ByteArrayOutputStream()
                // The whole JPEG is built in memory first and then written in one call.
                selectedImage.compress(Bitmap.CompressFormat.JPEG, imageQuality, bos)
                val bitmapData: ByteArray = bos.toByteArray()

                //write the bytes in file
                val fos = FileOutputStream(photoFile)
                fos.write(bitmapData)
                fos.flush()
                fos.close()

                Uri.fromFile(photoFile)
            }
            // If any file step throws, this line is not reached and the callback never runs.
            callback(photoUri)
        }

    fun duplicateVehicleRegDataCheck(
        vin: String,
        duplicateCallback: (Boolean) -> Unit
    ) =
        vehicleRepository.duplicateVehicleRegDataCheck(vin, duplicateCallback)

    companion object {
        const val PERSONAL_INFO_ITEM_ID1 = "personal-1"
        const val PERSONAL_INFO_ITEM_ID2 = "personal-2"
        const val PERSONAL_INFO_ITEM_ID3 = "personal-3"

        // JPEG quality on the 0 to 100 scale of Bitmap.compress.
        private const val imageQuality = 50
    }
}

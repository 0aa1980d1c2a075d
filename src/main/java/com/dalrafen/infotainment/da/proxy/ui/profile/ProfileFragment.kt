/*
 * Shows and edits a stored user profile: first name, last name, contact, email and a photo. When
 * the view is created, the text fields and the photo are filled from PrefsStorage. Save copies the
 * fields back to storage, and reset blanks both the fields and storage; each then calls
 * MainActivity.updateUserInfo so the activity refreshes its user display. A photo is picked from
 * the system gallery and decoded to a bitmap in onActivityResult. ProfileViewModel writes it to
 * the app files directory, and the Uri it returns is stored as the profile photo.
 */
package com.dalrafen.infotainment.da.proxy.ui.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.ui.popUpDialogs.takePhotoAlert
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.createBitmap
import com.dalrafen.infotainment.da.proxy.utils.Injector
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage

class ProfileFragment : BaseFragment(R.layout.fragment_profile_updated) {

    /**
     * An instance of the [PrefsStorage] holding the user's profile data.
     */
    internal val prefsStorage: PrefsStorage by lazy {
        // Built on first access, so it must first be read while the fragment is attached;
        // requireContext throws otherwise.
        PrefsStorage(requireContext())
    }

    private var isImageDeleted = false
    @Volatile
    private var isUserDataEditable = false

    private var mobileNumber = ""
    private var email = ""
    private var userName = ""
    private var isImageSavedEmpty = false

    private val profileViewModel: ProfileViewModel by viewModels {
        // The factory comes from Injector, and the view model lives as long as this fragment.
        Injector.provideProfileViewModelFactory(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fill fields with data from storage
        view.findViewById<EditText>(R.id.firstname_input_field)?.setText(prefsStorage.firstName)
        view.findViewById<EditText>(R.id.lastname_input_field)?.setText(prefsStorage.lastName)
        view.findViewById<EditText>(R.id.contact_input_field)?.setText(prefsStorage.contact)
        view.findViewById<EditText>(R.id.email_input_field)?.setText(prefsStorage.email)

        val userPhoto = Uri.parse(prefsStorage.userPhoto)
        // Reset and photo removal store Uri.EMPTY.toString(), which parses back to a Uri equal to
        // Uri.EMPTY, so those states show the default icon instead of decoding a file.
        if (userPhoto == Uri.EMPTY) {
            view.findViewById<ImageView>(R.id.user_photo)?.setImageResource(R.drawable.ic_user)
        } else {
            view.findViewById<ImageView>(R.id.user_photo)
                ?.setImageBitmap(requireActivity().createBitmap(userPhoto))
        }

        view.findViewById<Button>(R.id.save_button).setOnClickListener {
            // If saveUserData throws, the stack trace is printed and no "Profile Saved" toast
            // appears; storage may then hold only the fields written before the failure.
            try {
                saveUserData()
                Toast.makeText(context, "Profile Saved", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        view.findViewById<Button>(R.id.reset_button).setOnClickListener {
            clearUserData()
            Toast.makeText(context, "Reset Profile", Toast.LENGTH_SHORT).show()
        }
        // Called with true here, so the add-photo frame is visible and tapping the photo opens the
        // photo menu.
        setupPersonalInfoEditState(true)
    }

    private fun saveUserData() {
        // Each field is read from the live view, so edits are kept only if save is pressed before
        // leaving the fragment.
        prefsStorage.firstName = requireView().findViewById<EditText>(R.id.firstname_input_field).text.toString()
        prefsStorage.lastName = requireView().findViewById<EditText>(R.id.lastname_input_field).text.toString()
        prefsStorage.contact = requireView().findViewById<EditText>(R.id.contact_input_field).text.toString()
        prefsStorage.email = requireView().findViewById<EditText>(R.id.email_input_field).text.toString()
        // User Photo is stored when selected.
        (activity as MainActivity).updateUserInfo()
    }

    private fun clearUserData() {
        // Clear text fields
        requireView().findViewById<EditText>(R.id.firstname_input_field).setText("")
        requireView().findViewById<EditText>(R.id.lastname_input_field).setText("")
        requireView().findViewById<EditText>(R.id.contact_input_field).setText("")
        requireView().findViewById<EditText>(R.id.email_input_field).setText("")

        // Clear image
        view?.findViewById<ImageView>(R.id.user_photo)?.setImageResource(R.drawable.ic_user)

        // Clear Storage data
        prefsStorage.firstName = ""
        prefsStorage.lastName = ""
        prefsStorage.contact = ""
        prefsStorage.email = ""
        // The views and storage are cleared separately; clearing only the views would let the old
        // profile reappear on the next onViewCreated.
        prefsStorage.userPhoto = Uri.EMPTY.toString()

        // Update user Info
        (activity as MainActivity).updateUserInfo()
    }

    /**
     * Sets the state of the personal information screen based upon the [isEdit] param
     */
    private fun setupPersonalInfoEditState(isEdit: Boolean) {

        if (isEdit){
            requireView().findViewById<FrameLayout>(R.id.my_profile_add_photo).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.user_photo).setOnClickListener {
                requireContext().takePhotoAlert {
                    // The alert reports the chosen item id; only the two ids from the companion
                    // are handled, and any other id is ignored.
                    when (it) {
                        TAKE_PHOTO_ITEM_ID -> chooseImageIntent()
                        REMOVE_PHOTO_ITEM_ID -> {
                            view?.findViewById<ImageView>(R.id.user_photo)
                                ?.setImageResource(R.drawable.ic_user)
                            // Storage is updated at once rather than on save, the same as for a
                            // newly picked photo.
                            prefsStorage.userPhoto = Uri.EMPTY.toString()
                            (activity as MainActivity).updateUserInfo()
                        } else -> {
                    }
                }
            }
            }
        }
        else {
            requireView().findViewById<FrameLayout>(R.id.my_profile_add_photo).visibility = View.INVISIBLE
            // An empty listener replaces the photo menu, so taps do nothing while the screen is
            // not editable.
            requireView().findViewById<ImageView>(R.id.user_photo).setOnClickListener { }
        }

    }

    /**
     * Opens up the users phone gallery to choose a profile photo.
     */
    fun chooseImageIntent() = context?.let {
        // The gallery result comes back through onActivityResult with CHOOSE_IMAGE_CODE; nothing
        // happens if the fragment has no context.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.flags = Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        startActivityForResult(intent, CHOOSE_IMAGE_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Show and save the selected profile image
        if (requestCode == CHOOSE_IMAGE_CODE && resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let {
                val bitmap = requireActivity().createBitmap(it)
                // If the Uri cannot be decoded, the shown photo and the stored photo stay as they
                // were.
                if (bitmap != null) {
                    view?.findViewById<ImageView>(R.id.user_photo)?.setImageBitmap(bitmap)
                    // The bitmap is shown at once, but prefsStorage.userPhoto changes only when
                    // the view model hands back the saved file's Uri to this callback.
                    profileViewModel.saveBitmap(bitmap, requireContext().filesDir) { uri ->
                        prefsStorage.userPhoto = uri.toString()
                        // The save can end after the fragment left its activity.
                        (activity as MainActivity?)?.updateUserInfo() // Update photo
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = "ProfileFragment"
        /**
         * These ids must match the ids that takePhotoAlert passes to its callback.
         */
        const val TAKE_PHOTO_ITEM_ID = 0
        const val REMOVE_PHOTO_ITEM_ID = 1
        const val CHOOSE_IMAGE_CODE = 100
    }
}

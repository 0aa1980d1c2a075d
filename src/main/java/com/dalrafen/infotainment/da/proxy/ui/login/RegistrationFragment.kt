/*
 * Collects a VIN or a registration number in two upper-cased fields and, when at least one is
 * non-blank, navigates to the OTP send screen with both values as arguments. Touching a field
 * calls disableSecondInputField with the touched field first. Pressing Done hides the keyboard and
 * clears focus from both fields.
 */
package com.dalrafen.infotainment.da.proxy.ui.login

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.ui.disableSecondInputField
import com.dalrafen.infotainment.da.proxy.ui.popUpDialogs.Tooltip
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.hideKeyboard

class RegistrationFragment :
    BaseFragment(R.layout.fragment_registration) {

    /**
     * Each getter calls findViewById again on every read. Reading one before the view exists, or
     * after it is destroyed, throws from requireView().
     */
    private val vinInputField: EditText get() = requireView().findViewById(R.id.vin_input_field)
    private val registrationInputField: EditText get() = requireView().findViewById(R.id.registration_input_field)
    private val proceedButton: View get() = requireView().findViewById(R.id.proceed_button)
    private val vinLabel: View get() = requireView().findViewById(R.id.vin_label)
    private val tvContinueAsGuest: View get() = requireView().findViewById(R.id.tvContinueAsGuest)

    /**
     * Both fields share this listener. For Done it returns the result of view.post, which reports
     * whether the runnable was queued. Any other action returns false, so the default editor
     * handling still runs.
     */
    private val onEditorActionListener = TextView.OnEditorActionListener { view, actionId, _ ->
        return@OnEditorActionListener when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                view.hideKeyboard()
                // Focus is cleared on a later pass of the message queue, after the request to hide
                // the keyboard.
                view.post {
                    vinInputField?.clearFocus()
                    registrationInputField?.clearFocus()
                }
            }
            else -> {
                false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        proceedButton.setOnClickListener {
            proceed()
        }
        vinLabel.setOnClickListener {
            val tooltip = Tooltip(requireContext())
            tooltip.show(it)
        }
        setupInputFields()
        tvContinueAsGuest.setOnClickListener {

        }
    }

    private fun setupInputFields() {
        vinInputField.setOnEditorActionListener(onEditorActionListener)
        registrationInputField.setOnEditorActionListener(onEditorActionListener)
        // Assigning filters replaces any filters set in the layout.
        vinInputField.filters = arrayOf(InputFilter.AllCaps())
        registrationInputField.filters = arrayOf(InputFilter.AllCaps())
        vinInputField.setOnTouchListener { view, _ ->
            view.performClick()
            disableSecondInputField(vinInputField, registrationInputField)
            // Returning false leaves the touch unconsumed, so the field still takes focus and
            // places the cursor.
            false
        }
        registrationInputField.setOnTouchListener { view, _ ->
            view.performClick()
            disableSecondInputField(
                registrationInputField,
                vinInputField
            )
            false
        }
    }

    private fun proceed(): Boolean {
        val vin = vinInputField.text.toString()
        val regNumber = registrationInputField.text.toString()
        // Either a VIN or a registration number is enough to continue
        val hasError = vin.isBlank() && regNumber.isBlank()
        // For example, a VIN of spaces with an empty registration number counts as blank, so
        // nothing happens. A VIN alone navigates with an empty registration number.
        if(hasError){
            return false
        }
        findNavController().navigate(
            R.id.action_nav_register_to_nav_otp_send, bundleOf(
                VIN to vin, REG_NUMBER to regNumber
            )
        )
        return true
    }

    companion object {
        fun newInstance() = RegistrationFragment()
        /**
         * These are the argument keys used in the bundle that proceed builds.
         */
        const val VIN = "Vin"
        const val REG_NUMBER = "RegistrationNumber"

    }
}

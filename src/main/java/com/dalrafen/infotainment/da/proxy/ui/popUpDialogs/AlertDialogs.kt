/*
 * Builds three small pop-ups on Android dialogs: a themed delete confirmation that runs the
 * caller's action only on its positive button, a click handler that turns an EditText into a date
 * field filled from a DatePickerDialog, and a themed list of photo options that reports the tapped
 * index. None keeps state beyond what its lambdas capture.
 */
package com.dalrafen.infotainment.da.proxy.ui.popUpDialogs

import android.app.DatePickerDialog
import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dalrafen.infotainment.da.proxy.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

//AlertDialogs.alertDeleteConfirmation
fun Context.alertDeleteConfirmation(function: () -> Unit) {
    AlertDialog.Builder(this, R.style.AlertDialogStyle)
        .setTitle(getString(R.string.delete_vehicle_alert_title))
        .setMessage(getString(R.string.delete_vehicle_alert_message))
        // Specifying a listener allows you to take an action before dismissing the dialog.
        // The dialog is automatically dismissed when a dialog button is clicked.
        .setPositiveButton(getString(R.string.delete_vehicle_alert_positive_button_text)) { _, _ ->
            function.invoke()
        }
        .setNegativeButton(getString(R.string.delete_vehicle_alert_negative_button_text)) { dialog, _ -> dialog.cancel() }
        .create()
        .apply {
            show()
            // The buttons are looked up only after show(), because the dialog builds its button
            // views when it is first shown; before that getButton can return null.
            getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(this@alertDeleteConfirmation.resources.getColor(R.color.colorAccent, null))
            getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(this@alertDeleteConfirmation.resources.getColor(R.color.colorAccent, null))
        }
}

//Date Picker extension for date picker
fun EditText.setCalendar() {

    // Both lambdas capture this calendar, so the picker reopens on the last chosen date; on the
    // first click it opens on the current date.
    val myCalendar = Calendar.getInstance()

    val callback = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // Months are zero-based in both the listener and Calendar, so day 5 with monthOfYear 2
        // formats as "05 Mar" plus the four-digit year, with English month names on any device
        // locale.
        this@setCalendar.setText(SimpleDateFormat("dd MMM yyyy", Locale.US).format(myCalendar.time))
    }

    this.setOnClickListener {
        DatePickerDialog(
            this.context,
            callback,
            myCalendar.get(Calendar.YEAR),
            myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}

//AlertDialogs.takePhotoAlert
fun Context.takePhotoAlert(callback: (position: Int) -> Unit): android.app.AlertDialog {
    // The which value is the zero-based index into take_photo_options, and the shown dialog is
    // returned so the caller can dismiss it.
    return android.app.AlertDialog.Builder(this, R.style.AlertDialogStyle)
        .setItems(resources.getStringArray(R.array.take_photo_options)) { _, which ->
            callback.invoke(which)
        }
        .show()
}

package com.dalrafen.infotainment.da.proxy.ui

import android.widget.EditText

/**
 * Of two alternative input fields only the touched one, [active], is used: the [second] one is
 * emptied and loses focus, so a VIN or a registration number is entered, not both.
 */
fun disableSecondInputField(active: EditText, second: EditText) {
    // Clearing the text fires the second field's text watchers, which then see it empty.
    second.text?.clear()
    second.clearFocus()
    active.requestFocus()
}

/*
 * Holds a fixed two-entry map from terms titles to one shared placeholder text, published as
 * LiveData. Nothing in the class changes the value afterwards.
 */
package com.dalrafen.infotainment.da.proxy.ui.termsAndConditions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TermsViewModel : ViewModel() {

    private val description =
        "Lorem ipsum dolor set amet Lorem ipsum dolor set amet Lorem ipsum dolor set amet Lorem ipsum dolor set ametLorem ipsum dolor set amet Lorem ipsum dolor set amet"

    /**
     * apply sets the value during construction, so observers get the map at once; mutableMapOf
     * keeps insertion order.
     */
    private val _termsList = MutableLiveData<Map<String, String>>().apply {
        value = mutableMapOf(
            "Smartplay pro sync Terms & Conditions" to description,
            "Smartplay pro sync Title of Term" to description,
        )
    }

    /**
     * The LiveData type hides the setters from outside callers.
     */
    val termsList: LiveData<Map<String, String>> = _termsList
}

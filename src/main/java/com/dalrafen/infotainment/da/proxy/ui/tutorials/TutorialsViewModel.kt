/*
 * Holds a fixed two-entry map from tutorial titles to one placeholder text, exposed read-only as
 * LiveData.
 */
package com.dalrafen.infotainment.da.proxy.ui.tutorials

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TutorialsViewModel : ViewModel() {

    private val description =
        "Lorem ipsum dolor set amet Lorem ipsum dolor set amet Lorem ipsum dolor set amet Lorem ipsum dolor set ametLorem ipsum dolor set amet Lorem ipsum dolor set amet"

    /**
     * apply sets the value during construction; mutableMapOf keeps the listed order.
     */
    private val _tutorialsList = MutableLiveData<Map<String, String>>().apply {
        value = mutableMapOf(
            "CAPP Terms & Conditions" to description,
            "Title of Term" to description,
        )
    }

    val tutorialsList: LiveData<Map<String, String>> = _tutorialsList

}

/*
 * Holds fixed version and release-date strings as LiveData, each set once at construction; the
 * mutable backing fields stay private so observers can only read them.
 */
package com.dalrafen.infotainment.da.proxy.ui.about

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AboutViewModel : ViewModel() {

    private val _versionName = MutableLiveData<String>().apply {
        value = "1.0.3-release"
    }
    val versionName: LiveData<String> = _versionName

    private val _releaseDate = MutableLiveData<String>().apply {
        value = "10 January 2023"
    }
    val releaseDate: LiveData<String> = _releaseDate
}

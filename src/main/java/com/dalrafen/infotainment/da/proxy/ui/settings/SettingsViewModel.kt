/*
 * Holds fixed values for the settings screen as LiveData; each is set once at construction and
 * exposed read-only through a public LiveData backed by a private MutableLiveData.
 */
package com.dalrafen.infotainment.da.proxy.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Class Instance to Manage View Model for apps settings
 */
class SettingsViewModel : ViewModel() {
    private val _languageList = MutableLiveData<List<String>>().apply {
        // A single entry, and nothing here changes it later.
        value = listOf("ENGLISH")
    }
    val languageList: LiveData<List<String>> = _languageList

    private val _releaseDate= MutableLiveData<String>().apply {
        value = "10 January 2023"
    }
    val releaseDate : LiveData<String> = _releaseDate
    private val _appSize = MutableLiveData<String>().apply {
        value = "com.dalrafen.infotainment.da.proxy"
    }
    val appSize : LiveData<String> = _appSize
}

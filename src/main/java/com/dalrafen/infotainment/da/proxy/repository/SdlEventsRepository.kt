/*
 * Funnels SWMEvents from any number of LiveData sources into one shared MediatorLiveData, which
 * observers read through getSdlEvents.
 */
package com.dalrafen.infotainment.da.proxy.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.dalrafen.infotainment.da.proxy.data.model.SWMEvents

class SdlEventsRepository {

    companion object {
        val SDL_EVENTS_REPOSITORY_INSTANCE: SdlEventsRepository =
            SdlEventsRepository()

        /**
         * Held in the companion, so every instance of the repository shares this one LiveData.
         */
        val mData = MediatorLiveData<SWMEvents>()

        fun createInstance(): SdlEventsRepository {
            return SDL_EVENTS_REPOSITORY_INSTANCE
        }
    }

    fun getSdlEvents(): LiveData<SWMEvents> {
        return mData
    }

    fun addData(data: LiveData<SWMEvents>) {
        // Every value from the added source is copied straight into the shared LiveData.
        mData.addSource(data) {mData.value = it}
    }

    fun removeDataSource(data: LiveData<SWMEvents>) {
        mData.removeSource(data)
    }
}

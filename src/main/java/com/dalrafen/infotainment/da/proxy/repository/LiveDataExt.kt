/*
 * Two LiveData extensions: one maps each value on the IO dispatcher and posts the result into a
 * new LiveData, and one delivers a single value to an observer and then detaches it.
 */
package com.dalrafen.infotainment.da.proxy.repository

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun <X, Y> LiveData<X>.mapInTheBackground(mapFunction: (X) -> Y): LiveData<Y> {
    val data = MediatorLiveData<Y>()
    // Null values are skipped, so the mapped LiveData never receives them.
    data.addSource(this) { it?.let {
        CoroutineScope(Dispatchers.IO).launch {
            // postValue is used because this runs off the main thread.
            data.postValue(mapFunction(it))
        }
    } }
    return data
}

fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(t: T) {
            observer.onChanged(t)
            // The wrapper removes itself after the first value, so the observer sees exactly one
            // change.
            removeObserver(this)
        }
    })
}

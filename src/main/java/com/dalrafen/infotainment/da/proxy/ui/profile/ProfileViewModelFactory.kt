/*
 * Builds ProfileViewModel instances for ViewModelProvider, wrapping the given VehicleDao in a new
 * VehicleRepository on each create call.
 */
package com.dalrafen.infotainment.da.proxy.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalrafen.infotainment.da.proxy.data.db.UserDao
import com.dalrafen.infotainment.da.proxy.data.db.VehicleDao
import com.dalrafen.infotainment.da.proxy.repository.VehicleRepository

class ProfileViewModelFactory(
    private val vehicleDao: VehicleDao,
    private val userDao: UserDao
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not checked, so every request returns a ProfileViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileViewModel(
        VehicleRepository(vehicleDao)
    ) as T
}

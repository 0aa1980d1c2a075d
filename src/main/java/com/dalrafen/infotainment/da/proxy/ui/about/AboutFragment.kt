/*
 * Shows the build version and release date on the about screen, taking both strings from
 * AboutViewModel's LiveData and writing each into its TextView whenever it changes.
 */
package com.dalrafen.infotainment.da.proxy.ui.about

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment

class AboutFragment : BaseFragment(R.layout.fragment_about) {

    private lateinit var aboutViewModel: AboutViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        aboutViewModel = ViewModelProvider(this)[AboutViewModel::class.java]
        val tvVersionName: TextView = view.findViewById(R.id.tv_build_number)
        val tvReleaseDate: TextView = view.findViewById(R.id.tv_release_date_value)

        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, so a
        // recreated view gets fresh observers instead of keeping old TextView references.
        aboutViewModel.versionName.observe(viewLifecycleOwner) {
            tvVersionName.text = it
        }

        aboutViewModel.releaseDate.observe(viewLifecycleOwner) {
            tvReleaseDate.text = it
        }
    }
}

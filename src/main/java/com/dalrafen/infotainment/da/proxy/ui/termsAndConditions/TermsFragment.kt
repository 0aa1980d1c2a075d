/*
 * Shows the terms page by loading a fixed web address into the layout's WebView once the
 * fragment's view has been created.
 */
package com.dalrafen.infotainment.da.proxy.ui.termsAndConditions

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment

class TermsFragment:BaseFragment(R.layout.fragment_terms) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so the layout view exists; requireView throws if no view is present.
        requireView().findViewById<WebView>(R.id.webViewTerms).loadUrl("https://www.carbrand.example/smart-playlist/terms-condition/")
    }
}

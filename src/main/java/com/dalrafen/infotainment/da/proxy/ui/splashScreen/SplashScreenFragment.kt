package com.dalrafen.infotainment.da.proxy.ui.splashScreen

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifImageView

/**
 * Class Instance to Manage Splash Screen Fragment Instance
 */
class SplashScreenFragment : BaseFragment(R.layout.fragment_splash_screen) {
    /**
     * Set once the delay ends so onResume can repeat the navigation if the first attempt happened
     * while the fragment was not resumed.
     */
    private var completed: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivAnimation = requireView().findViewById<GifImageView>(R.id.ivProductLogoAnim)

        // Throws ClassCastException if the view's background is not an AnimationDrawable.
        var frameAnimation = ivAnimation.background as AnimationDrawable

        frameAnimation.start()

        viewLifecycleOwner.lifecycleScope.launch {
            // The splash stays up for 3000 ms; the view's lifecycleScope cancels this wait if the
            // view is destroyed first, and a new view starts a new wait.
            delay(3000)
            completed = true
            showDialog()
        }
    }

    fun showDialog() {
        val navController = NavHostFragment.findNavController(this)
        navController.navigate(R.id.action_splashScreen_to_nav_splash_dialog)
    }

    override fun onResume() {
        super.onResume()
        if (completed) showDialog()
    }
}

/*
 * Drives the screens in MainActivity's NavHost under Robolectric. Each test navigates straight to
 * a destination, fills in or clicks views, and then checks preferences, toasts, dialogs,
 * navigation arguments or started intents. WsService runs for real through Screens.runServices,
 * while binding ProxyService only returns a bare Binder. Every wait in this file goes through
 * Screens.waitUntil, and waitFor also requires the NavHost's shown fragment to have a view. stop()
 * destroys the services and drops the database singleton.
 */
package com.dalrafen.infotainment.da.proxy.ui

import android.app.Activity
import android.content.ComponentName
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.Screens
import com.dalrafen.infotainment.da.proxy.appCrashes
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.items.FAQItem
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase
import com.dalrafen.infotainment.da.proxy.data.model.FeedbackType
import com.dalrafen.infotainment.da.proxy.ui.feedback.FeedbackFragment
import com.dalrafen.infotainment.da.proxy.service.WsService
import com.dalrafen.infotainment.da.proxy.service.proxy.ProxyService
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The profile, feedback, FAQ, settings, about, terms and tutorials screens inside MainActivity's NavHost. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    // MainActivity binds WsService and ProxyService: the real WebSocket service; the proxy (not used
    // by these screens) only answers the bind, so its fixed port stays free.
    private val services = Screens.runServices(app, WsService::class.java).also {
        // Robolectric answers bindService for this intent with the given Binder, so ProxyService
        // itself is never created.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, ProxyService::class.java), ComponentName(app, ProxyService::class.java), Binder())
    }
    /**
     * setup() takes the activity through create, start and resume, so the NavHost and drawer exist
     * before any test touches them.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun stop() {
        services.forEach { it.destroy() }
        AppDatabase.getInstance(app).close()
        AppDatabase.instance = null
    }

    private val nav get() = activity.findNavController(R.id.nav_host_fragment)
    private val prefs = PrefsStorage(app)

    /**
     * The NavHostFragment's child manager holds the destination currently shown as its primary
     * navigation fragment; !! makes a test fail at once if either is absent.
     */
    private fun current(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun waitFor(destination: Int): View {
        // Navigation commits fragment transactions later, so the test waits for both the
        // destination id and the fragment's view before it returns that view.
        Screens.waitUntil("destination $destination") { nav.currentDestination?.id == destination && current().view != null }
        return current().requireView()
    }

    /** Opens a screen as a drawer item does, once the splash is done with. */
    private fun open(destination: Int): View {
        // Popping up to and including the splash screen removes it from the back stack before the
        // target destination is pushed.
        nav.navigate(destination, null, navOptions { popUpTo(R.id.splashScreen) { inclusive = true } })
        return waitFor(destination)
    }

    /**
     * Passes a condition that is already true, so only the work that waitUntil does before its
     * first check runs.
     */
    private fun idle() = Screens.waitUntil("idle") { true }

    @Test
    fun profileSavesNameAndPhoto() {
        val view = open(R.id.nav_profile)
        view.findViewById<EditText>(R.id.firstname_input_field).setText("Asha")
        view.findViewById<EditText>(R.id.lastname_input_field).setText("Rao")
        view.findViewById<Button>(R.id.save_button).performClick()
        assertEquals("Asha" to "Rao", prefs.firstName to prefs.lastName)
        val header = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Asha Rao", header.findViewById<TextView>(R.id.nav_drawer_account_holder_name).text.toString())

        view.findViewById<ImageView>(R.id.user_photo).performClick()
        // The test expects item 0 of the photo dialog to lead to an ACTION_PICK request, which the
        // next lines check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(activity.cacheDir, "picked.png")
        picked.outputStream().use {
            // A real 300×300 red PNG gives the fragment actual image data to decode and save as
            // userPhoto.jpg.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Delivers the file URI as the result of the pick request, as a gallery would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // the phone is turned while the photo is saved
        val crashes = appCrashes {
            controller.recreate()
            Screens.waitUntil("photo saved") { prefs.userPhoto == Uri.fromFile(File(activity.filesDir, "userPhoto.jpg")).toString() }
            idle()
        }
        assertEquals(listOf<Throwable>(), crashes)
        assertTrue(File(activity.filesDir, "userPhoto.jpg").length() > 0)
    }

    private fun sendFeedback(title: String, description: String): View {
        val view = open(R.id.nav_feedback)
        // The later argument check expects this choice to produce FeedbackType.GENERIC.
        view.findViewById<RadioButton>(R.id.rb2).performClick()
        view.findViewById<EditText>(R.id.et_input_title).setText(title)
        view.findViewById<EditText>(R.id.et_input_subtitle).setText(description)
        view.findViewById<Button>(R.id.send_button).performClick()
        return view
    }

    @Test
    fun feedbackIsSentOnlyWithTitleAndDescriptionAndReachesTheReport() {
        // An empty description must show the field_empty toast and keep the form on screen.
        sendFeedback("Bluetooth", "")
        assertEquals(activity.getString(R.string.field_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.nav_feedback, nav.currentDestination!!.id)

        sendFeedback("Bluetooth", "Drops after a minute")
        waitFor(R.id.feedbackReport)
        val args = current().requireArguments()
        // The report screen receives the type as an ordinal and the title and description as
        // strings in its arguments.
        assertEquals(FeedbackType.GENERIC.ordinal, args.getInt("FEEDBACK_TYPE"))
        assertEquals("Bluetooth" to "Drops after a minute", args.getString("FEEDBACK_TITLE") to args.getString("FEEDBACK_SUBTITLE"))
    }

    @Test
    fun aRemovedScreenshotIsNotSentAndTheReportComesBackAfterTheAppWasEnded() {
        val form = open(R.id.nav_feedback)
        val shot = File(activity.cacheDir, "shot.png")
        shot.outputStream().use { Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Calls the deprecated callback directly with the first-image request code, as if the
        // picker had returned shot.png.
        @Suppress("DEPRECATION")
        current().onActivityResult(FeedbackFragment.CHOOSE_FIRST_IMAGE_CODE, Activity.RESULT_OK, Intent().setData(Uri.fromFile(shot)))
        form.findViewById<View>(R.id.first_screenshot).performClick()
        // After the screenshot is removed, all four screenshot slots must reach the report as
        // null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(FeedbackFragment.REMOVE_PHOTO_ITEM_ID)
        form.findViewById<EditText>(R.id.et_input_title).setText("Wi-Fi")
        form.findViewById<EditText>(R.id.et_input_subtitle).setText("Slow")
        form.findViewById<Button>(R.id.send_button).performClick()
        waitFor(R.id.feedbackReport)
        assertEquals(listOf(null, null, null, null), current().requireArguments().getParcelableArray("FEEDBACK_SCREENSHOT")!!.toList())

        // Android ends the app in the background and starts it again from its saved state
        val state = Bundle().also { controller.pause().stop().saveInstanceState(it).destroy() }
        // Round-tripping the bundle through a Parcel keeps only what can be parcelled, as in a
        // real restore, and the test's class loader is used to read it back.
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        val again = Robolectric.buildActivity(MainActivity::class.java).setup(parcel.readBundle(javaClass.classLoader)).get()
        assertEquals(R.id.feedbackReport, again.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        // Finishing the recreated activity keeps it from lingering into later tests.
        again.finish()
    }

    @Test
    fun reportSendsAnotherFeedbackOnlyAfterARating() {
        sendFeedback("Wi-Fi", "Slow")
        val report = waitFor(R.id.feedbackReport)
        report.findViewById<TextView>(R.id.send_another).performClick()
        // Without a rating, send_another must show rating_error and keep the report on screen.
        assertEquals(activity.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.feedbackReport, nav.currentDestination!!.id)

        // Setting a rating alone must show the success toast; after that, send_another opens the
        // feedback form again.
        report.findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        assertEquals(activity.getString(R.string.feedback_success_message), ShadowToast.getTextOfLatestToast())
        report.findViewById<TextView>(R.id.send_another).performClick()
        waitFor(R.id.nav_feedback)
    }

    @Test
    fun faqListsSearchesAndLeadsToFeedback() {
        val view = open(R.id.nav_faq)
        val adapter = view.findViewById<RecyclerView>(R.id.rvMain).adapter as MainAdapter
        // The list starts with 17 questions, and the first one is shown open.
        assertEquals(17, adapter.itemCount)
        assertEquals(FAQItem.ItemState.OPEN, (adapter.data[0] as FAQItem).state)

        view.findViewById<View>(R.id.viewSearch).performClick()
        val search = view.findViewById<EditText>(R.id.title)
        assertTrue(search.isVisible)
        // Typing the upper-case "PHOTO" must leave only question13, so the search ignores case.
        search.setText("PHOTO")
        idle()
        assertEquals(listOf(activity.getString(R.string.question13)), adapter.data.map { (it as FAQItem).title })
        // Clearing the search must bring back all 17 items.
        search.setText("")
        idle()
        assertEquals(17, adapter.itemCount)

        view.findViewById<TextView>(R.id.tv_write_feedback).performClick()
        waitFor(R.id.nav_feedback)
    }

    @Test
    fun settingsSwitchKeepsPushNotificationChoice() {
        // Push notifications start switched on; one click must store false, and reopening the
        // screen must read that value back into the switch.
        var switch = open(R.id.nav_settings).findViewById<Switch>(R.id.switchPushNotification)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(prefs.updateNotificationStatus)
        switch = open(R.id.nav_settings).findViewById(R.id.switchPushNotification)
        assertFalse(switch.isChecked)
    }

    @Test
    fun aboutTermsAndTutorialsShowTheirContent() {
        val about = open(R.id.nav_about)
        assertEquals("1.0.3-release", about.findViewById<TextView>(R.id.tv_build_number).text.toString())
        assertEquals("10 January 2023", about.findViewById<TextView>(R.id.tv_release_date_value).text.toString())

        val terms = open(R.id.nav_terms).findViewById<WebView>(R.id.webViewTerms)
        // The WebView shadow records the last URL that was loaded without fetching it.
        assertEquals("https://www.carbrand.example/smart-playlist/terms-condition/", shadowOf(terms).lastLoadedUrl)

        val list = open(R.id.nav_tutorials).findViewById<RecyclerView>(R.id.rvMain)
        // Lets the list lay out its rows, so getChildAt(0) returns the single tutorial row.
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals(activity.getString(R.string.tutorials_home_page_title), row.findViewById<TextView>(R.id.tutorial_title).text.toString())
        row.findViewById<TextView>(R.id.tutorial_learn_more).performClick()
        // The learn-more link must start an ACTION_VIEW intent, which the activity shadow records
        // instead of launching.
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.media-guide.example/en/top.html", video.action to video.dataString)
    }
}

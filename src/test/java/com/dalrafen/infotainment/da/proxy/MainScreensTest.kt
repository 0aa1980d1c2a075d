/*
 * Runs MainActivity end to end under Robolectric and checks what the user sees: the splash and its
 * dialog, the home panels, the vehicle list, OTA notifications, install dialogs, the Wi-Fi chip
 * and the debug proxy setting. Before each test the app's WebSocket service is started in-process
 * on a port chosen at that moment. Tests that need a head unit launch a separate Java process that
 * connects to that port and reports a vehicle. Tests seed rows through the AppDatabase singleton
 * on an IO thread, then poll the database and the views until the app's asynchronous work lands.
 * Shared app statics (SmartplayApplication flags, SdlEventsRepository.mData, Constants.OTA_PORT)
 * are set by each test that reads them.
 */
package com.dalrafen.infotainment.da.proxy

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType
import com.dalrafen.infotainment.da.proxy.data.model.OtaOperateType
import com.dalrafen.infotainment.da.proxy.data.model.OtaUpdateType
import com.dalrafen.infotainment.da.proxy.data.model.SWMEvents
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.repository.SdlEventsRepository
import com.renbevex.app.Event
import com.renbevex.client.ClientService
import com.google.android.material.navigation.NavigationView
import com.dalrafen.infotainment.da.proxy.service.WsService
import com.dalrafen.infotainment.da.proxy.service.proxy.ProxyService
import com.dalrafen.infotainment.da.proxy.service.proxy.ProxyServiceTest
import com.dalrafen.infotainment.da.proxy.ui.notifications.NotificationsFragment
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Properties
import java.util.Date

/** What [block] lets the app's coroutines throw: Android ends the app; on the test's thread it is only printed. */
internal fun appCrashes(block: () -> Unit): List<Throwable> {
    // Collects rather than rethrows, so a test can assert the list is empty and still see every
    // failure delivered during block.
    val thrown = mutableListOf<Throwable>()
    val thread = Thread.currentThread()
    val before = thread.uncaughtExceptionHandler
    // Only the current thread's handler is replaced, so an exception thrown on another thread is
    // not collected here.
    thread.setUncaughtExceptionHandler { _, e -> thrown += e }
    // The previous handler comes back even when block itself throws; that exception then
    // propagates and no list is returned.
    try { block() } finally { thread.uncaughtExceptionHandler = before }
    return thrown
}

/**
 * JUnit builds one instance per test, so app, db and wsService are fresh each time. The fixed
 * qualifiers give every test the same screen, which the RecyclerView child counts below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainScreensTest {
    private companion object {
        /**
         * Must equal the VIN the head-unit process reports, because the tests find its stored row
         * with findByVin(VIN).
         */
        const val VIN = "TSTVIN00000000001" // the stand-in's
    }

    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getInstance(app)

    /**
     * Holds each head unit's settings file, its output log and the ota folder it writes received
     * packages into; all are removed after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val wsService = Robolectric.buildService(WsService::class.java)

    @Before
    fun runWebSocketService() {
        // Robolectric runs no service: the app's WebSocket server runs here on a free port, and every
        // bind gets its binder (MainActivity casts it; the other connections only note the bind)
        Constants.OTA_PORT = ServerSocket(0).use { it.localPort }
        // Registered under WsService's component name, so a bindService for that component gets
        // this binder back.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, WsService::class.java), wsService.get().onBind(Intent()))
        wsService.create()
    }

    @After
    fun close() {
        wsService.destroy()
        db.close()
        // Clears the shared instance field after closing, so no later test reaches this closed
        // database through it.
        AppDatabase.instance = null
    }

    /**
     * Runs block on an IO thread and waits for it, keeping database work off the test's thread,
     * which Robolectric runs as the main thread.
     */
    private fun io(block: () -> Unit) = runBlocking(Dispatchers.IO) { block() }

    /**
     * Only vin and model number vary between calls. The software version starts as "1.0", so a
     * test can see it replaced by what a head unit reports.
     */
    private fun vehicle(vin: String, model: String) = Vehicle(0, "Model", model, "2021", vin, "Delta",
        Uri.EMPTY, Uri.EMPTY, "SW1", "1.0", "HW1", "SER1", false, Date(), true)

    /**
     * Every notification is an OTA update in the CAN_DOWNLOAD state. Its title is "Update " plus
     * the version, which lets a row be matched to its version.
     */
    private fun notification(vin: String, version: String) = Notification(0, "Update $version", "sub", "",
        NotificationType.OTA_UPDATE, 0, "", version, "10 MB", "", "", vin, OtaOperateType.CAN_DOWNLOAD, OtaUpdateType.NORMAL)

    /**
     * Resolves the NavController of the activity's nav_host_fragment, so a test can read the
     * current destination id.
     */
    private fun MainActivity.nav(): NavController = findNavController(R.id.nav_host_fragment)

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Starts the app, lets the splash run out and answers the splash dialog. */
    private fun startToHome(detect: Boolean): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.splashScreen, activity.nav().currentDestination?.id)
        // Robolectric's main looper is paused, so delayed posts run only when the test advances
        // its clock; 3.1 s of it must bring the splash dialog up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(R.id.nav_splash_dialog, activity.nav().currentDestination?.id)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // detect chooses the dialog's Continue button; otherwise Skip is pressed.
        dialog.findViewById<Button>(if (detect) R.id.btn_continue else R.id.btn_skip).performClick()
        Screens.waitUntil("home") { activity.nav().currentDestination?.id == R.id.nav_home }
        return activity
    }

    /** The head-unit stand-in (stubs/headunit) with [model]: it connects to the WebSocket service the activity started. */
    private fun headUnit(model: String): Process {
        // Copies the defaults from stubs/headunit/headunit.properties and overrides only
        // model_number and ota_folder. The package a head unit receives therefore lands under
        // tmp/ota, where a test can read it.
        val settings = tmp.newFile().apply {
            writer().use { Properties().apply { File("stubs/headunit/headunit.properties").reader().use { r -> load(r) }; put("model_number", model); put("ota_folder", File(tmp.root, "ota").path) }.store(it, null) }
        }
        // Runs the Java source file directly with the JVM running this test, passing the settings
        // path and port. Merged output goes to a temp file, so the child never blocks on a pipe
        // nobody reads.
        return ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/headunit/HeadUnit.java",
            settings.path, Constants.OTA_PORT.toString()).redirectErrorStream(true).redirectOutput(tmp.newFile()).start()
    }

    @Test
    fun startGoesThroughSplashAndDialogToHomeWithTheProfileInTheDrawer() {
        // Stored before the activity starts, so the drawer header is filled from them on creation.
        PrefsStorage(app).apply { firstName = "Ada"; lastName = "Lovelace" }
        val activity = startToHome(detect = false)

        Screens.waitUntil("no-vehicle panel") {
            text(activity, R.id.tv_no_vehicle_added_label) == app.getString(R.string.no_vehicle_added)
        }
        // With no vehicles stored, initView is the visible panel and its button reads
        // add_your_vehicle.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.initView).visibility)
        assertEquals(app.getString(R.string.add_your_vehicle), text(activity, R.id.bt_connected_car_label))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomBar).visibility)
        assertEquals("Ada Lovelace", text(activity, R.id.nav_drawer_account_holder_name))
    }

    @Test
    fun theSplashLeadsOnceToItsDialogAndTheDialogOnceHome() {
        // The splash is not yet done here: the drawer action fires while its timer is still
        // pending.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // a drawer item while the splash runs, then back: the splash runs its time again
        val crashes = appCrashes {
            activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100))
            activity.onBackPressed()
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100))
        }
        // A second splash run, or a navigation from a destination no longer current, would surface
        // here as an uncaught exception.
        assertEquals(listOf<Throwable>(), crashes)
        assertEquals(R.id.nav_splash_dialog, activity.nav().currentDestination?.id)
        // the head unit connects just as the user taps Continue
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_continue).performClick()
        // Sent right after the click, so the dialog's action and the connection broadcast both
        // reach navigation; the wait then requires home to be the destination.
        app.sendBroadcast(Intent("WEB_SOCKET_CONNECTION"))
        Screens.waitUntil("home") { activity.nav().currentDestination?.id == R.id.nav_home }
    }

    @Test
    fun headUnitVehicleInfoShowsTheDetectedVehicleAndConnectNowStoresIt() {
        val activity = startToHome(detect = true)

        // Model number 29 is what the assertion below expects the app to show as model5.
        val headUnit = headUnit("29")
        try {
            Screens.waitUntil("detected panel") { text(activity, R.id.bt_connected_car_label) == app.getString(R.string.connect_now) }
            assertEquals(app.getString(R.string.detected, app.getString(R.string.model5)), text(activity, R.id.tv_detected))
            // the detecting checks (four, 1 s apart) end first: one still due would show the detected panel again
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))

            activity.findViewById<Button>(R.id.bt_connected_car_label).performClick()
            // The row appears asynchronously after the click, so the database is polled until
            // findByVin stops returning null.
            Screens.waitUntil("vehicle stored") { runBlocking(Dispatchers.IO) { db.vehicleDao().findByVin(VIN) } != null }
            val stored = runBlocking(Dispatchers.IO) { db.vehicleDao().findByVin(VIN) }!!
            // Model name and number come from the head unit's report, and version 1.0.0 replaces
            // nothing because the row is new.
            assertEquals(listOf(app.getString(R.string.model5), "29", "1.0.0"), listOf(stored.modelName, stored.modelNumber, stored.softwareVersion))
            Screens.waitUntil("carousel with the vehicle") {
                activity.findViewById<View>(R.id.mainView).visibility == View.VISIBLE &&
                    activity.findViewById<TextView>(R.id.tv_vehicle_view_vin)?.text?.contains(VIN) == true
            }
        } finally {
            headUnit.destroy()
        }
    }

    @Test
    fun knownVehicleConnectingAgainIsRefreshedNotAddedTwice() {
        // The seeded row has model 15 and version 0.9. The head unit then reports model 26, which
        // must rewrite that same row rather than add a second.
        io { db.vehicleDao().insert(vehicle(VIN, "15").apply { softwareVersion = "0.9" }) }
        val activity = startToHome(detect = false)
        val headUnit = headUnit("26")
        try {
            Screens.waitUntil("record refreshed") { runBlocking(Dispatchers.IO) { db.vehicleDao().findByVin(VIN) }?.softwareVersion == "1.0.0" }
            val rows = runBlocking(Dispatchers.IO) { db.vehicleDao().getAllRaw() }
            // A single row whose model name is now model4 shows the existing record was updated in
            // place.
            assertEquals(listOf(VIN to app.getString(R.string.model4)), rows.map { it.vin to it.modelName })
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mainView).visibility)
        } finally {
            headUnit.destroy()
        }
    }

    @Test
    fun myVehiclesListsDeletesAfterConfirmationAndAddsThroughHome() {
        io { db.vehicleDao().insert(listOf(vehicle("VIN-A", "15"), vehicle("VIN-B", "26"))) }
        val activity = startToHome(detect = false)

        // nav_my_vehicle is a view in the bottom bar; performClick returning true shows a click
        // listener was attached.
        assertTrue(activity.findViewById<View>(R.id.nav_my_vehicle).performClick())
        Screens.waitUntil("my vehicles") { activity.nav().currentDestination?.id == R.id.nav_my_vehicle }
        val list = activity.findViewById<RecyclerView>(R.id.rvMain)
        // Three adapter items are the two seeded vehicles plus the add row; childCount 3 also
        // requires all of them to be laid out.
        Screens.waitUntil("2 vehicles + add row") { list.adapter?.itemCount == 3 && list.childCount == 3 }

        list.getChildAt(0).findViewById<View>(R.id.ivRemove).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the positive button of the confirmation dialog deletes; the row and its database
        // entry both disappear afterwards.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.waitUntil("1 vehicle + add row") { list.adapter?.itemCount == 2 }
        assertEquals(1, runBlocking(Dispatchers.IO) { db.vehicleDao().getAllRaw() }.size)

        // After the delete the rows are the remaining vehicle and the add row, so index 1 is the
        // add row, which leads back to home in detecting mode.
        list.getChildAt(1).performClick()
        Screens.waitUntil("home, detecting") {
            activity.nav().currentDestination?.id == R.id.nav_home &&
                activity.findViewById<View>(R.id.tv_detecting)?.visibility == View.VISIBLE
        }
    }

    @Test
    fun updateChipOpensTheNotificationsOfTheSelectedVehicle() {
        io {
            db.vehicleDao().insert(vehicle("VIN-A", "15"))
            // Of three notifications, two belong to VIN-A and one to VIN-B. The screen for VIN-A
            // must show just the two, with version 1.2 first although it was inserted last.
            db.notificationDao().insert(listOf(notification("VIN-A", "1.1"), notification("VIN-B", "9.9"), notification("VIN-A", "1.2")))
        }
        val activity = startToHome(detect = false)
        Screens.waitUntil("carousel") { activity.findViewById<View>(R.id.mainView).visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.update_status).performClick()
        Screens.waitUntil("notifications") { activity.nav().currentDestination?.id == R.id.otaNotificationFragment }
        val list = activity.findViewById<RecyclerView>(R.id.rvMain)
        Screens.waitUntil("2 rows of VIN-A") { list.adapter?.itemCount == 2 && list.childCount == 2 }
        val row = list.getChildAt(0)
        assertTrue(row.findViewById<TextView>(R.id.title).text.endsWith("Update 1.2"))

        // the row's download button answers the update client's state with the matching D2B event
        val sent = { generateSequence { shadowOf(app).nextStartedService }
            .lastOrNull { it.component?.className == ClientService::class.java.name }
            ?.let { Event(it.getByteArrayExtra("serviceStartMsg")).name } }
        // Called once and ignored, to drop starts made before the clicks below.
        sent()
        // Each state is posted to SdlEventsRepository.mData before a click. No state answers with
        // accept, a running download with pause and a paused one with resume.
        val answers = listOf(null, "B2D_SCOMO_DL_PROGRESS", "B2D_SCOMO_DL_PAUSED_UI").map { state ->
            SdlEventsRepository.mData.value = state?.let { SWMEvents(it, "40") }
            row.findViewById<View>(R.id.tv_download).performClick()
            sent()
        }
        assertEquals(listOf("D2B_SCOMO_ACCEPT", "D2B_SCOMO_PAUSE", "D2B_SCOMO_RESUME"), answers)

        // the bell of a toolbar screen opens the rows of the VIN the update client runs for, its badge counts all
        assertTrue(activity.findViewById<View>(R.id.nav_my_vehicle).performClick())
        Screens.waitUntil("my vehicles") { activity.nav().currentDestination?.id == R.id.nav_my_vehicle }
        val badge = activity.findViewById<TextView>(R.id.notifications_counter_bage)
        // The badge shows 3, counting VIN-B's notification as well as VIN-A's two.
        Screens.waitUntil("badge") { badge.visibility == View.VISIBLE && badge.text.toString() == "3" }
        // a menu made again shows the count at once
        activity.invalidateOptionsMenu()
        // Running the looper lets the menu be rebuilt; the badge view is looked up again because
        // the old one belongs to the replaced menu.
        shadowOf(getMainLooper()).idle()
        val newBadge = activity.findViewById<TextView>(R.id.notifications_counter_bage)
        assertEquals(View.VISIBLE to "3", newBadge.visibility to newBadge.text.toString())
        (newBadge.parent as View).performClick()
        Screens.waitUntil("notifications from the bell") { activity.nav().currentDestination?.id == R.id.otaNotificationFragment }
        val rows = activity.findViewById<RecyclerView>(R.id.rvMain)
        Screens.waitUntil("2 rows of VIN-A") { rows.adapter?.itemCount == 2 }
        // the screen left is destroyed and no longer held
        activity.onBackPressed()
        // NotificationsFragment keeps a static reference to its instance, which must be cleared
        // once the screen is destroyed on back.
        Screens.waitUntil("notifications screen released") { NotificationsFragment.getInstance() == null }
    }

    @Test
    fun aWifiNetworkComingUpAndGoingAwayTurnsTheConnectedVehiclesWifiChipOnAndOff() {
        io { db.vehicleDao().insert(vehicle("VIN-A", "15")) }
        val activity = startToHome(detect = false)
        Screens.waitUntil("carousel") { activity.findViewById<View>(R.id.mainView).visibility == View.VISIBLE }
        SmartplayApplication.connectedWSVIN = "VIN-A" // as WsService sets it for the head unit's vehicle

        // Android tells the callbacks whose request a network meets, or no longer meets
        val wifi = ShadowNetwork.newInstance(100)
        val states = listOf(true, false).map { up ->
            val capabilities = NetworkCapabilities.Builder()
            // When up, the network gets Wi-Fi transport and NOT_VCN_MANAGED; when down it gets
            // none, so it stops matching the request.
            if (up) capabilities.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkCapabilities(wifi, capabilities.build())
            shadowOf(getMainLooper()).idle()
            // Each step idles the looper first, so the flag and the chip text read here reflect
            // that step's callback.
            SmartplayApplication.wifiConnected to text(activity, R.id.wifi_status_text)
        }
        assertEquals(listOf(true to app.getString(R.string.connected), false to app.getString(R.string.notconnected)), states)
    }

    @Test
    fun installOfTheDownloadedPackageSendsItToTheHeadUnit() {
        io { db.notificationDao().insert(notification(VIN, "2.0")) }
        val activity = startToHome(detect = false)
        val headUnit = headUnit("15")
        try {
            // The package is only sent over the link, so the test waits for
            // SmartplayApplication.webSocketConnected before going further.
            Screens.waitUntil("head unit linked") { SmartplayApplication.webSocketConnected }
            // 70,000 bytes of a repeating pattern, written where the app looks for the downloaded
            // package; the byte comparison below catches truncation or reordering.
            val delta = ByteArray(70_000) { (it % 251).toByte() }
            File(app.filesDir, "1_delta.rdp").writeBytes(delta)
            activity.nav().navigate(R.id.otaNotificationFragment, bundleOf("" to VIN))
            Screens.waitUntil("the row") { activity.findViewById<RecyclerView>(R.id.rvMain)?.childCount == 1 }

            // the update client's event reaches the row: its button becomes the install button
            SdlEventsRepository.mData.value = SWMEvents("B2D_SET_DL_COMPLETED_ICON", "100")
            val install = { activity.findViewById<RecyclerView>(R.id.rvMain).getChildAt(0).findViewById<TextView>(R.id.tv_download) }
            Screens.waitUntil("install button") { install().text.toString() == app.getString(R.string.install_ota_update) }
            install().performClick()
            // The head unit stores what it receives in its ota folder under the notification's
            // version, here 2.0.rdp.
            val stored = File(tmp.root, "ota/2.0.rdp")
            Screens.waitUntil("package on the head unit") { stored.isFile && stored.readBytes().contentEquals(delta) }
        } finally {
            headUnit.destroy()
        }
    }

    @Test
    fun installStatusBroadcastOpensTheDialogWithTheResult() {
        // Set before the broadcast, because the success text takes this version as its argument.
        PrefsStorage(app).currentSWVersion = "3.1"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The install-status receiver works on the splash screen too, without reaching home first.
        app.sendBroadcast(Intent("SW_INSTALL_STATUS").putExtra("SW_INSTALL_STATUS_VALUE", true))
        shadowOf(getMainLooper()).idle()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.install_success_status), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(app.getString(R.string.install_success_text, "3.1"), dialog.findViewById<TextView>(R.id.tvBody).text.toString())
        dialog.findViewById<Button>(R.id.btn_install_gotit).performClick()
        assertTrue(!dialog.isShowing)

        // This broadcast carries no status value and must produce the failure title.
        app.sendBroadcast(Intent("SW_INSTALL_STATUS"))
        shadowOf(getMainLooper()).idle()
        dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.install_failure_status), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        activity.finish()
    }

    @Test
    fun afterTheUserLeavesAndReturnsABroadcastIsHandledOnce() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A full pause, stop, restart and resume cycle must leave exactly one receiver registered;
        // a duplicate would show a second toast.
        controller.pause().stop().restart().resume()
        app.sendBroadcast(Intent("INVALID_MSIL_VEHICLE_INFO"))
        shadowOf(getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())
        controller.get().finish()
    }

    @Test
    fun theDebugConnectionItemSetsTheProxysUpstream() {
        // Created before the activity, so the debug dialog's values reach a running proxy.
        val proxy = Robolectric.buildService(ProxyService::class.java).create()
        val activity = startToHome(detect = false)
        assertTrue(activity.findViewById<View>(R.id.nav_my_vehicle).performClick())
        val menu = { activity.findViewById<Toolbar>(R.id.toolbar)?.menu }
        Screens.waitUntil("overflow item") { menu()?.findItem(R.id.action_debug_connection) != null }
        val loopback = InetAddress.getLoopbackAddress()
        ServerSocket(0, 1, loopback).use { upstream ->
            upstream.soTimeout = 10_000
            // The dialog is opened twice: first with the upstream's loopback address and port,
            // then with both fields blank. Each time it must close on OK.
            for (values in listOf(listOf(loopback.hostAddress, upstream.localPort.toString()), listOf("", ""))) {
                menu()!!.performIdentifierAction(R.id.action_debug_connection, 0)
                val dialog = ShadowDialog.getLatestDialog()
                dialog.findViewById<EditText>(R.id.ip_textInput).setText(values[0])
                dialog.findViewById<EditText>(R.id.port_textInput).setText(values[1])
                dialog.findViewById<Button>(R.id.debug_ok).performClick()
                assertTrue(!dialog.isShowing)
            }
            // Runs after both entries, so the round trip reaching this socket shows the first
            // entry still holds.
            ProxyServiceTest.assertRoundTrip(upstream, "ping", "pong")
        }
        proxy.destroy()
        activity.finish()
    }
}

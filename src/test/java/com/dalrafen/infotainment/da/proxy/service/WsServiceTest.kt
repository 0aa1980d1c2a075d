/*
 * Runs WsService under Robolectric and connects a separate JVM process to it, launched from
 * stubs/headunit/HeadUnit.java with the settings from headunit.properties. start() resets the app
 * flags, picks a fresh OTA port, registers a receiver and creates the service. Each test then
 * launches one or more of these client processes through headUnit() and blocks in await() until
 * the expected broadcast arrives. stop() kills the processes, destroys the service and drops the
 * database singleton, so the next test starts clean.
 */
package com.dalrafen.infotainment.da.proxy.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper.getMainLooper
import androidx.core.content.ContextCompat
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType
import com.dalrafen.infotainment.da.proxy.data.model.OtaOperateType
import com.dalrafen.infotainment.da.proxy.data.model.OtaUpdateType
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File
import java.net.ServerSocket
import java.util.Properties
import kotlin.random.Random

/** WsService's WebSocket server on a free loopback port, with the head-unit stand-in (stubs/headunit) as its client. */
@RunWith(RobolectricTestRunner::class)
class WsServiceTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<Intent>()
    private val headUnits = mutableListOf<Process>()
    /**
     * Loaded once per test instance and used both as the base for each client's settings and as
     * the expected vehicle values in the assertions.
     */
    private val settings = Properties().apply { File("stubs/headunit/headunit.properties").reader().use { load(it) } }
    /**
     * Lazy so that creation waits for start() to set the port and register the receiver; the bare
     * reference at the end of start() is what creates it.
     */
    private val service by lazy { Robolectric.buildService(WsService::class.java).create() }

    @Before
    fun start() {
        // SmartplayApplication's flags are global and outlive a test, so they are reset here;
        // clearing webServerStarted lets the wait at the end of start() see the service set it
        // again.
        SmartplayApplication.apply { supportRIV = true; webServerStarted = false; webSocketConnected = false }
        // Binding port 0 makes the OS pick a free port, and closing the socket right away leaves
        // that port for the service to bind.
        Constants.OTA_PORT = ServerSocket(0).use { it.localPort }
        val filter = IntentFilter(Constants.WEB_SOCKET_CONNECTION).apply {
            addAction(Constants.INVALID_MSIL_VEHICLE_INFO)
            addAction(Constants.SW_TRANSFER_COMPLETED)
            addAction(Constants.SW_INSTALL_STATUS)
        }
        // Every matching broadcast is appended to received, where await() finds it; the receiver
        // is not exported, so only broadcasts from inside the app arrive.
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received += intent }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        service
        // Waits up to 200 × 50 ms = 10 s for the server to report it started; it does not fail
        // here, and a later await() fails if the server never comes up.
        repeat(200) { if (!SmartplayApplication.webServerStarted) Thread.sleep(50) }
    }

    @After
    fun stop() {
        headUnits.forEach { it.destroy() }
        service.destroy()
        // Closing and nulling the singleton makes the next test open a fresh database instead of
        // reusing this one.
        AppDatabase.getInstance(app).close()
        AppDatabase.instance = null
    }

    /** Starts the head-unit stand-in with its settings changed by [changes] (null drops one); returns its OTA folder. */
    private fun headUnit(vararg changes: Pair<String, String?>): File {
        // Each client gets its own folder for the OTA files it receives, so a test can compare the
        // bytes that arrived.
        val ota = tmp.newFolder()
        val props = Properties().apply { putAll(settings); put("ota_folder", ota.path) }
        // For example, "serial_number" to null removes that key, so the client reports no serial
        // number at all.
        changes.forEach { (k, v) -> if (v == null) props.remove(k) else props[k] = v }
        val file = tmp.newFile().apply { writer().use { props.store(it, null) } }
        // Runs the same Java that runs the tests and uses source-file mode to start HeadUnit.java
        // directly; its arguments are the settings file and the port.
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The output goes to a temp file so that a full pipe cannot block the process.
        headUnits += ProcessBuilder(java, "stubs/headunit/HeadUnit.java", file.path, Constants.OTA_PORT.toString())
            .redirectErrorStream(true).redirectOutput(tmp.newFile()).start()
        return ota
    }

    /**
     * Polls up to 600 × 50 ms = 30 s. Each round idles the main looper so queued broadcasts get
     * delivered. A matched intent is removed, so a second await for the same action needs a new
     * broadcast.
     */
    private fun await(action: String): Intent {
        repeat(600) {
            shadowOf(getMainLooper()).idle()
            received.firstOrNull { it.action == action }?.let { received.remove(it); return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $action broadcast")
    }

    @Test
    fun vehicleInfoOfTheHeadUnitLandsInPrefsWithTheBroadcast() {
        headUnit()
        await(Constants.WEB_SOCKET_CONNECTION)
        assertTrue(SmartplayApplication.webSocketConnected)
        assertEquals(settings["vin"], SmartplayApplication.connectedWSVIN)
        val prefs = PrefsStorage(app)
        assertEquals(
            listOf("vin", "model_number", "hw_number", "serial_number", "sw_number", "sw_version").map { settings[it] },
            listOf(prefs.connectedVinNumber, prefs.modelNumber, prefs.hwNumber, prefs.serialNumber, prefs.swNumber, prefs.currentSWVersion)
        )
    }

    @Test
    fun unknownVinOrMissingInventoryRaisesInvalidVehicleInfo() {
        // Two clients connect one after the other. Because await() consumes the first broadcast,
        // each bad client must raise its own INVALID_MSIL_VEHICLE_INFO.
        headUnit("vin" to "unknown")
        await(Constants.INVALID_MSIL_VEHICLE_INFO)
        headUnit("serial_number" to null)
        await(Constants.INVALID_MSIL_VEHICLE_INFO)
        assertFalse(SmartplayApplication.webSocketConnected)
    }

    @Test
    fun otaPackageReachesTheHeadUnitByteForByteAndItsStatusBecomesInstallStatus() {
        val ota = headUnit()
        await(Constants.WEB_SOCKET_CONNECTION)
        // The fixed seed makes the payload the same on every run.
        val pkg = Random(7).nextBytes(1024 * 1024) // exactly two 512 KiB fragments
        File(app.filesDir, "1_delta.rdp").writeBytes(pkg)
        service.get().sendFileRequest(Notification(0, "HU Update", "", "", NotificationType.OTA_UPDATE, 0, "", "2.0.0", "1",
            "", "", "", OtaOperateType.CAN_DOWNLOAD, OtaUpdateType.NORMAL))
        assertTrue(await(Constants.SW_TRANSFER_COMPLETED).getBooleanExtra(Constants.SW_TRANSFER_STATUS, false))
        // The client is expected to store the package under the version from the notification,
        // here 2.0.0, inside its OTA folder.
        assertArrayEquals(pkg, File(ota, "2.0.0.rdp").readBytes())

        service.get().sendStatusRequest()
        assertTrue(await(Constants.SW_INSTALL_STATUS).getBooleanExtra(Constants.SW_INSTALL_STATUS_VALUE, false))

        // an empty package arrives as one empty message
        File(app.filesDir, "1_delta.rdp").writeBytes(ByteArray(0))
        // A new version, 2.0.1, gives the empty package its own file instead of overwriting
        // 2.0.0.rdp.
        service.get().sendFileRequest(Notification(0, "HU Update", "", "", NotificationType.OTA_UPDATE, 0, "", "2.0.1", "1",
            "", "", "", OtaOperateType.CAN_DOWNLOAD, OtaUpdateType.NORMAL))
        assertTrue(await(Constants.SW_TRANSFER_COMPLETED).getBooleanExtra(Constants.SW_TRANSFER_STATUS, false))
        assertEquals(0L, File(ota, "2.0.1.rdp").length())
    }
}

/*
 * Hosts the app's navigation screens and starts, binds and stops the background services they rely
 * on. onCreate resets the connection flags shared through SmartplayApplication, gets the Bluetooth
 * runtime permissions where needed, starts and binds the WebSocket and proxy services, and watches
 * the vehicle table so the SWMC client service is started or restarted when the first vehicle's
 * VIN changes. A Wi-Fi network callback sends broadcasts that the activity's own receiver turns
 * into flags, follow-up broadcasts, toasts and an install-status dialog; both are registered in
 * onStart and removed in onDestroy. Child screens reach setupToolbar and setupBottomBar through
 * NavigationToolbarHandler, and both need the navigation set up in onCreate first.
 */
package com.dalrafen.infotainment.da.proxy

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.dalrafen.infotainment.da.proxy.bluetooth.BluetoothClientService
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.service.SWMClientService
import com.dalrafen.infotainment.da.proxy.service.WsService
import com.dalrafen.infotainment.da.proxy.service.proxy.ProxyService
import com.dalrafen.infotainment.da.proxy.swmclient.SwmcDilResponse
import com.dalrafen.infotainment.da.proxy.ui.popUpDialogs.DebugConnectionAlert
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.createBitmap
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.showLongToast
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.showShortToast
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage

import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), NavigationToolbarHandler {

    /**
     * Filled by setupNavigationView in onCreate; setupToolbar and onSupportNavigateUp read it, so
     * calling either earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    @Volatile
    private var applicationStartTime: Long = 0

    /**
     * findNavController looks the host up in the content view, so the first access must come after
     * setContentView; setupNavigationView is the first user in onCreate.
     */
    private val navController by lazy {
        findNavController(R.id.nav_host_fragment)
    }

    /**
     * Lazy, so preferences are opened on first use by updateAppStatistic, updateUserInfo or
     * showInstallationStatus.
     */
    internal val prefsStorage by lazy {
        PrefsStorage(this)
    }

    /**
     * Assigned by setupUserInfo on each onResume; updateUserInfo uses safe calls, so it changes
     * nothing if run before then.
     */
    private var userName: TextView? = null
    private var userPhoto: ImageView? = null

    /**
     * Set and cleared only by the ServiceConnection objects below; startServices and
     * startSWMClient check them because unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private var webSocketServiceBound = false
    private var proxyServiceBound = false
    private var swmClientServiceBound = false

    /**
     * Direct reference to the running WebSocket service, taken from its local binder; null until
     * wsServiceConnection connects and again after it disconnects.
     */
    var wsServer: WsService? = null

    /**
     * Each child screen passes its own toolbar, so the action bar is switched to it and linked to
     * the nav controller, which then sets the title and up arrow for each destination.
     */
    override fun setupToolbar(childToolbar: Toolbar) {
        setSupportActionBar(childToolbar)
        setupActionBarWithNavController(navController, appBarConfiguration)
    }

    override fun setupBottomBar(enable: Boolean) {
        // Runs on every call, so bottom-bar taps always navigate through the current controller
        // even if the bar is then hidden.
        findViewById<BottomNavigationView>(R.id.bottomBar).setupWithNavController(navController)

        if (enable) {
            findViewById<BottomNavigationView>(R.id.bottomBar).visibility = View.VISIBLE
            // A null tint list draws the icons in their own colours instead of the bar's tint.
            findViewById<BottomNavigationView>(R.id.bottomBar).itemIconTintList = null
        } else
            findViewById<BottomNavigationView>(R.id.bottomBar).visibility = View.GONE

        // Replaces the drawer listener set by setupWithNavController in setupNavigationView, so
        // after the first call the applications-list item only closes the drawer and shows a
        // toast, while every other item navigates as before.
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener { item ->
            if (item.itemId == R.id.nav_applications_list) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
                    GravityCompat.START
                )
                showShortToast("Home")
            } else {
                NavigationUI.onNavDestinationSelected(item, navController)
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
                    GravityCompat.START
                )
            }
            // Returning true marks the tapped item as handled and selected.
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These shared fields outlive this activity, so a new instance starts from disconnected
        // state; the empty updateVIN makes the first vehicle seen start the SWMC client without a
        // restart.
        SmartplayApplication.apply {
            webServerStarted = false
            proxyServerStarted = false
            bluetoothConnected = false
            wifiConnected = false
            webSocketConnected = false
            updateVIN = ""
            connectedWSVIN = ""
            connectedBTVIN = ""
        }

        // From Android 12 the Bluetooth connect and scan permissions are requested at runtime, so
        // the Bluetooth service is started only once checkMultiplePermissions or
        // onRequestPermissionsResult sees both granted; older versions start it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkMultiplePermissions()
        } else {
            startForegroundService(Intent(this, BluetoothClientService::class.java))
        }

        // Services and the vehicle observer are started before the layout is set; none of them
        // touches views.
        startServices(true)
        updateVehiclesList()

        updateAppStatistic()

        setContentView(R.layout.activity_main)
        setupNavigationView()
    }

    /**
     * With true, starts the WebSocket and proxy services as foreground services and binds both;
     * with false, unbinds whichever connections report bound and stops all four services,
     * including the Bluetooth and SWMC ones started elsewhere.
     */
    private fun startServices(start: Boolean) {
        val wsServerIntent = Intent(this, WsService::class.java)
        val proxyServerIntent = Intent(this, ProxyService::class.java)
        val swmClientIntent = Intent(this, SWMClientService::class.java)
        val bluetoothClientIntent = Intent(this, BluetoothClientService::class.java)
        if (start) {
            startForegroundService(wsServerIntent)
            startForegroundService(proxyServerIntent)
            bindService(wsServerIntent, wsServiceConnection, BIND_AUTO_CREATE)
            bindService(proxyServerIntent, proxyServiceConnection, BIND_AUTO_CREATE)
        } else {
            if (webSocketServiceBound)
                unbindService(wsServiceConnection)
            if (proxyServiceBound)
                unbindService(proxyServiceConnection)
            if (swmClientServiceBound)
                unbindService(swmClientServiceConnection)

            stopService(wsServerIntent)
            stopService(proxyServerIntent)
            stopService(bluetoothClientIntent)
            stopService(swmClientIntent)
        }
    }

    /**
     * With restart, the running SWMC service is unbound if bound and stopped before the new start
     * and bind, so the start that follows reaches a newly created service.
     */
    private fun startSWMClient(restart: Boolean) {
        val swmClientIntent = Intent(this, SWMClientService::class.java)
        if (restart) {
            if (swmClientServiceBound)
                unbindService(swmClientServiceConnection)
            stopService(swmClientIntent)
        }
        startForegroundService(swmClientIntent)
        bindService(swmClientIntent, swmClientServiceConnection, BIND_AUTO_CREATE)
    }

    /**
     * Copies the vehicle's details into SwmcDilResponse only when hardwareNumber is non-null;
     * missing serial, software number or version fall back to fixed strings, and a null
     * hardwareNumber leaves SwmcDilResponse untouched.
     */
    private fun setSwmcValues(vehicle: Vehicle) {
        Log.d("CAPP", vehicle.toString())
        vehicle.hardwareNumber?.let {
            SwmcDilResponse.apply {
                this.hardwareNumber = it
                this.serialNumber = vehicle.serialNumber ?: "123412345"
                this.softwareNumber = vehicle.softwareNumber ?: "MSIL2907"
                this.softwareVersion = vehicle.softwareVersion ?: "55T0.03.99"
            }
        }
    }

    /**
     * The LiveData observer fires on every change to the table while the activity is started, and
     * only the first row is used. Example: updateVIN "" and row (vin "A1", hardware "H") sets
     * updateVIN to "A1" and starts the client; a later row with vin "B2" sets "B2" and restarts
     * it; the same "A1" again does nothing. A row with empty or null hardware is ignored and
     * updateVIN keeps its value.
     */
    private fun updateVehiclesList() {
        lifecycleScope.launch {
            AppDatabase.getInstance(this@MainActivity).vehicleDao().also {
                it.getAll().observe(this@MainActivity) { vehicles ->
                    if (vehicles.isNotEmpty()) {
                        // A null vin becomes an empty string, as does a null hardwareNumber on the
                        // next line.
                        val vin = "${vehicles[0].vin ?: ""}"
                        val hardware = "${vehicles[0].hardwareNumber ?: ""}"
                        Log.d("CAPP", "Updating OTA VIN $vin")
                        if (hardware.isNotEmpty()) {
                            if (SmartplayApplication.updateVIN.isEmpty()) {
                                SmartplayApplication.updateVIN = vin
                                setSwmcValues(vehicles[0])
                                startSWMClient(false)
                            } else if (SmartplayApplication.updateVIN != vin) {
                                SmartplayApplication.updateVIN = vin
                                setSwmcValues(vehicles[0])
                                startSWMClient(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once per onCreate, so every creation of this activity adds one to the stored
     * appClickCount and resets the start time.
     */
    private fun updateAppStatistic() {
        applicationStartTime = System.currentTimeMillis()
        prefsStorage.apply {
            appClickCount += 1
        }
    }

    /**
     * Rebuilds the drawer header each time the activity resumes, so profile changes saved in
     * preferences show up.
     */
    override fun onResume() {
        super.onResume()
        setupUserInfo()
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart but unregistered only in onDestroy: registration happens once, on
        // the first onStart.
        registerSocketConnectionEventReceiver(true)
    }

    /**
     * Stops all services and removes the receiver and Wi-Fi callback together, matching the single
     * registration done in onStart.
     */
    override fun onDestroy() {
        super.onDestroy()
        startServices(false)
        registerSocketConnectionEventReceiver(false)
    }

    /**
     * The header is the first view of the NavigationView; its edit icon opens the profile
     * destination and closes the drawer.
     */
    private fun setupUserInfo() {
        val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

        userName = headerView.findViewById(R.id.nav_drawer_account_holder_name)
        userPhoto = headerView.findViewById(R.id.nav_drawer_account_holder_photo)

        headerView.findViewById<ImageView>(R.id.nav_drawer_iv_edit)
            .setOnClickListener {
                navController.navigate(R.id.nav_profile)
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            }

        updateUserInfo()
    }

    /**
     * An empty first name shows the default header title, otherwise "first last". A stored photo
     * URI equal to Uri.EMPTY shows the ic_user drawable; any other is turned into a bitmap by
     * createBitmap.
     */
    fun updateUserInfo() {
        if (prefsStorage.firstName.isEmpty())
            userName?.text = getString(R.string.nav_header_title)
        else
            userName?.text = prefsStorage.firstName + " " + prefsStorage.lastName

        val uri = Uri.parse(prefsStorage.userPhoto)
        if (uri == Uri.EMPTY)
            userPhoto?.setImageResource(R.drawable.ic_user)
        else
            userPhoto?.setImageBitmap(createBitmap(uri))
    }

    /**
     * Both handled items still fall through to super, and its result is what the menu receives.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            navController.navigate(R.id.nav_settings)
        } else if (item.itemId == R.id.action_debug_connection) {
            DebugConnectionAlert(this).show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only nav_home counts as top level, so it shows the drawer icon and every other destination
     * shows an up arrow; the fallback returns false, so when there is nowhere further up
     * onSupportNavigateUp hands over to super.
     */
    private fun setupNavigationView() {
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(R.id.nav_home)
        )
            .setDrawerLayout(findViewById(R.id.drawer_layout))
            .setFallbackOnNavigateUpListener {
                false
            }
            .build()

        // Gives drawer items their default navigation until setupBottomBar replaces the listener.
        findViewById<NavigationView>(R.id.nav_view).setupWithNavController(navController)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_notifications, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Handles actions sent within the app. Wi-Fi state from wifiNetworkCallback arrives here, is
     * stored in SmartplayApplication.wifiConnected and re-announced as WIFI_CONNECTION so
     * listeners read the new flag; a capability update is passed on as WIFI_IPADDRESS_UPDATED.
     * Actions with empty branches are received but cause nothing.
     */
    private val socketConnectionEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Constants.NETWORK_CAPABILITY_UPDATE -> {
                    context.sendBroadcast(Intent(Constants.WIFI_IPADDRESS_UPDATED))
                }
                Constants.WIFI_CONNECTED -> {
                    SmartplayApplication.wifiConnected = true
                    sendBroadcast(Intent(Constants.WIFI_CONNECTION))
                }
                Constants.WIFI_NOT_CONNECTED -> {
                    SmartplayApplication.wifiConnected = false
                    sendBroadcast(Intent(Constants.WIFI_CONNECTION))
                }
                Constants.WEB_SOCKET_CONNECTION -> {
                }
                Constants.BLUETOOTH_PAIRED_DEVICE_NOT_FOUND -> {
                }
                Constants.INVALID_MSIL_VEHICLE_INFO -> {
                    showLongToast("Invalid vehicle details received")
                }
                Constants.SPP_CONNECTION_ACCEPTED -> {
                }
                Constants.SPP_CONNECTION_NOT_ACCEPTED -> {
                }
                Constants.HU_DETAILS_RECEIVED -> {
                }
                Constants.SW_INSTALL_STATUS -> {
                    // A missing extra reads as false, which leaves the dialog showing only its
                    // layout's default content.
                    val isInstallSuccess = intent.getBooleanExtra(Constants.SW_INSTALL_STATUS_VALUE, false)
                    showInstallationStatus(context, isInstallSuccess)
                }
                Constants.SW_TRANSFER_COMPLETED -> {
                    // A missing status extra reads as false and shows the failure toast.
                    val status = intent.getBooleanExtra(Constants.SW_TRANSFER_STATUS, false)
                    if (status) {
                        showLongToast("Software successfully transferred to HU !!!")
                    } else {
                        showLongToast("Software transfer to HU failed !!!")
                    }
                }
            }
        }
    }

    // Android tells a newly registered callback at once of a Wi-Fi network that is already up.
    private val wifiNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        // Runs on a ConnectivityManager thread, not the main thread; it only posts a broadcast,
        // which the receiver then handles on the main thread.
        override fun onAvailable(network: Network) {
            sendBroadcast(Intent(Constants.WIFI_CONNECTED))
        }

        override fun onLost(network: Network) {
            sendBroadcast(Intent(Constants.WIFI_NOT_CONNECTED))
        }
    }
    private var wifiNetworkCallbackRegistered = false
    private var socketConnectionEventReceiverRegistered = false

    private fun registerSocketConnectionEventReceiver(enable: Boolean) {
        if (enable) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system,
            // which covers everything sent by the callback and receiver here.
            val intentFilter = IntentFilter(Constants.SPP_CONNECTION_ACCEPTED).apply {
                addAction(Constants.HU_DETAILS_RECEIVED)
                addAction(Constants.SW_TRANSFER_COMPLETED)
                addAction(Constants.INVALID_MSIL_VEHICLE_INFO)
                addAction(Constants.BLUETOOTH_PAIRED_DEVICE_NOT_FOUND)
                addAction(Constants.SPP_CONNECTION_NOT_ACCEPTED)
                addAction(Constants.NETWORK_CAPABILITY_UPDATE)
                addAction(Constants.WIFI_CONNECTED)
                addAction(Constants.WIFI_NOT_CONNECTED)
                addAction(Constants.SW_INSTALL_STATUS)
                addAction(Constants.WEB_SOCKET_CONNECTION)
            }
            // onStart runs again after each onStop, and a receiver registered twice hears each
            // broadcast twice.
            if (!socketConnectionEventReceiverRegistered) {
                ContextCompat.registerReceiver(
                    this,
                    socketConnectionEventReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
                socketConnectionEventReceiverRegistered = true
            }
            // Likewise for the callback, and registering the same callback twice throws.
            if (!wifiNetworkCallbackRegistered) {
                // The request matches Wi-Fi transport only, so onAvailable and onLost report Wi-Fi
                // networks alone.
                getSystemService(ConnectivityManager::class.java).registerNetworkCallback(
                    NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                    wifiNetworkCallback
                )
                wifiNetworkCallbackRegistered = true
            }
        } else {
            // Unregisters without checking the flags, so it relies on onStart having run before
            // onDestroy.
            unregisterReceiver(socketConnectionEventReceiver)
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(wifiNetworkCallback)
        }
    }

    private fun checkMultiplePermissions() {
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only when
        // both are granted: one denied gives -1, both give -2.
        val checkBluetoothPermission =
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            ) + ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_SCAN
            )

        if (checkBluetoothPermission != 0)
            // Request code 1 is the one onRequestPermissionsResult checks; the service starts from
            // there if both are granted.
            requestPermissions(
                arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                ), 1
            )
        else
            startForegroundService(Intent(this, BluetoothClientService::class.java))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was interrupted and nothing is done. Results follow
        // the request array order: index 0 is BLUETOOTH_CONNECT, index 1 is BLUETOOTH_SCAN.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            val bluetoothConnectPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
            val scanPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED

            if (bluetoothConnectPermission && scanPermission)
                startForegroundService(Intent(this, BluetoothClientService::class.java))
            else {
                // The snackbar stays until acted on, and ENABLE repeats the same request with code
                // 1, so the result comes back here again.
                val snackbar = Snackbar.make(
                    findViewById(android.R.id.content),
                    "Please grant Bluetooth permissions to access ${getString(R.string.app_name)} app",
                    Snackbar.LENGTH_INDEFINITE
                ).setAction("ENABLE") {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                        ), 1
                    )
                }
                snackbar.show()
            }
        }

    }

    companion object {
        private const val TAG = "MainActivity"

        const val DEV_MACHINE_IP_ADDRESS = "ipAddress"
        const val TCP_PORT = "tcpPort"

        /**
         * Runs when MainActivity's class is initialised, loading the native library before any
         * external function below can be called; if the library is absent this throws
         * UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("proxy")
        }

        // Implemented natively in libproxy
        external fun getKey(): String

        external fun getIV(type: Boolean): String

        external fun encBinary(strDataStr: String): String

        external fun decBinary(strDataStr: String): String
    }

    /**
     * The three connections below only keep the bound flags (and wsServer) in step for
     * startServices and startSWMClient; onServiceConnected runs asynchronously after bindService
     * returns.
     */
    private val swmClientServiceConnection = object : android.content.ServiceConnection {
        override fun onServiceDisconnected(arg0: ComponentName) {
            swmClientServiceBound = false
        }

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            swmClientServiceBound = true
        }
    }
    private val wsServiceConnection = object : android.content.ServiceConnection {
        override fun onServiceDisconnected(arg0: ComponentName) {
            webSocketServiceBound = false
            wsServer = null
        }

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            webSocketServiceBound = true
            // The service runs in this process, so the binder is its LocalBinder and the cast
            // gives the server object itself.
            wsServer = (service as WsService.LocalBinder).serverInstance
        }
    }

    private val proxyServiceConnection = object : android.content.ServiceConnection {
        override fun onServiceDisconnected(component: ComponentName) {
            proxyServiceBound = false
        }

        override fun onServiceConnected(component: ComponentName, binder: IBinder) {
            proxyServiceBound = true
        }
    }

    /**
     * Builds a non-cancelable dialog, so only the got-it button closes it. On success it shows a
     * green tick, a success title and a body formatted with prefsStorage.currentSWVersion; on
     * failure nothing is set and the layout's defaults show. The transparent window background
     * lets the layout's own shape show.
     */
    internal fun showInstallationStatus(context: Context, installStatus: Boolean) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.install_status_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (installStatus) {
            dialog.findViewById<ImageView>(R.id.install_status).background =
                context.getDrawable(R.drawable.green_tick)
            dialog.findViewById<TextView>(R.id.tvTitle).text =
                context.getString(R.string.install_success_status)
            dialog.findViewById<TextView>(R.id.tvBody).text =
            String.format(context.getString(R.string.install_success_text),prefsStorage.currentSWVersion)
        }
        dialog.findViewById<Button>(R.id.btn_install_gotit).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}

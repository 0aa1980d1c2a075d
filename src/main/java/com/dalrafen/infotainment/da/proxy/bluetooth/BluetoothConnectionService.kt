/*
 * Runs one Bluetooth RFCOMM link to a peer and swaps JSON messages over it. The constructor builds
 * a loading dialog, looks up the adapter and calls start. start launches AcceptThread to wait on a
 * server socket, while startClient can launch ConnectThread to dial out instead. Either path
 * passes the socket to connected, which runs ConnectedThread to read, decrypt and parse messages
 * and to answer "MSIL_MD_IP" through sendRequest. State is shared through the application's
 * companion flags and this singleton's thread fields, which cleanup tears down so that getInstance
 * builds a fresh instance.
 */
package com.dalrafen.infotainment.da.proxy.bluetooth

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.SmartplayApplication.Companion.bluetoothConnected
import com.dalrafen.infotainment.da.proxy.SmartplayApplication.Companion.connectedBTVIN
import com.dalrafen.infotainment.da.proxy.SmartplayApplication.Companion.supportRIV
import com.dalrafen.infotainment.da.proxy.SmartplayApplication.Companion.webServerStarted
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.showLongToast
import com.dalrafen.infotainment.da.proxy.utils.Tools
import com.dalrafen.infotainment.da.proxy.utils.decrypt
import com.dalrafen.infotainment.da.proxy.utils.encrypt
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.UUID
import kotlin.text.Charsets
import org.json.JSONObject

class BluetoothConnectionService constructor(private var mContext: Context?) {
    private val mBluetoothAdapter: BluetoothAdapter?
    private var deviceUUID: UUID? = null
    /**
     * The listening thread. While it is non-null, start will not launch another; cleanup cancels
     * it and clears it.
     */
    private var mInsecureAcceptThread: AcceptThread? = null
    /**
     * The outgoing connection attempt. Both start and cleanup cancel it.
     */
    private var mConnectThread: ConnectThread? = null
    /**
     * mmDevice and deviceUUID are written by ConnectThread's init and read in its run, so the most
     * recently built ConnectThread decides the target.
     */
    private var mmDevice: BluetoothDevice? = null
    /**
     * The thread that owns the live socket. The outer write delegates to it, and every call to
     * connected replaces it.
     */
    private var mConnectedThread: ConnectedThread? = null

    companion object {
        private const val TAG = "BluetoothConnectionServ"
        private const val appName = "CAPPI"
        private val MY_UUID_INSECURE =
            UUID.fromString("40b2b57b-1f35-4953-bbfb-0185b96ea725")
        /**
         * Held in the companion, so each new instance's init overwrites the dialog of the previous
         * one.
         */
        lateinit var mProgressDialog: AlertDialog
        /**
         * Becomes true once the accept thread gets a peer. It becomes false when the connected
         * thread's read fails or on cleanup.
         */
        var isServerSocketAccepted = false
        private var instance: BluetoothConnectionService? = null

        /**
         * A lazy singleton: the context passed on later calls is ignored until cleanup sets
         * instance back to null.
         */
        fun getInstance(pContext: Context?): BluetoothConnectionService? {
            if (instance == null) {
                instance = BluetoothConnectionService(pContext)
            }
            return instance
        }
    }

    /**
     * The adapter must be assigned before start runs, because AcceptThread's init uses it to open
     * the listening socket.
     */
    init {
        Log.i(TAG, "Final UUID : " + MY_UUID_INSECURE)
        //Initialize Loading Dialog
        val builder = AlertDialog.Builder(mContext).setCancelable(false).setView(R.layout.layout_loading_dialog)
        mProgressDialog = builder.create()

        mBluetoothAdapter =
            (mContext?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        //Check whether the device supports Bluetooth and whether it is enabled
        if (mBluetoothAdapter == null) {
            Log.i(TAG, "This Device does not have Bluetooth capabilities.")
            mContext?.showLongToast("This Device does not have Bluetooth capabilities")
        } else if (!mBluetoothAdapter.isEnabled) {
            Log.i(TAG, "Bluetooth is disabled in this device")
            mContext?.showLongToast("Bluetooth is disabled in this device")
        }
        // start runs even with no adapter or with Bluetooth disabled. The accept thread then has
        // no server socket and goes straight to sendRequest.
        start()
    }

    /**
     * Clears the singleton first and then cancels each thread. Cancelling AcceptThread closes its
     * server socket, so a blocked accept throws and that thread ends.
     */
    fun cleanup(){
        instance=null
        if (mInsecureAcceptThread != null) {
            mInsecureAcceptThread?.cancel()
            mInsecureAcceptThread = null
        }
        if (mConnectThread != null) {
            mConnectThread?.cancel()
            mConnectThread = null
        }
        if(mConnectedThread != null) {
            mConnectedThread?.cancel()
            mConnectedThread = null
        }
        mmDevice = null
        deviceUUID = null
        isServerSocketAccepted = false
    }

    /***
     * This  thread runs while listening for incoming connection. It behaves
     * like a server-side client. it runs until a connection is accepted
     * (or) until cancelled
     */
    private inner class AcceptThread : Thread() {
        /**
         * Stays null when there is no adapter or when listening throws. In that case run never
         * calls accept.
         */
        private val mmServerSocket: BluetoothServerSocket?

        override fun run() {
            // Calls accept only once, so this thread ends after the first peer connects or after
            // accept fails.
            var socket:BluetoothSocket? = null
            try {
                Log.d(TAG, "run: RFCOM server socket start.....")
                if (mmServerSocket != null) {
                    socket = mmServerSocket.accept()
                    // Set before the "WIFI_IPADDRESS_UPDATED" broadcast goes out, so receivers of
                    // that broadcast see it as true.
                    isServerSocketAccepted=true
                    getUpdatedIpAddress()
                }
            } catch (e: IOException) {
            }
            // socket is null when accept threw (for example because cancel closed the server
            // socket) or when there was no server socket.
            if (socket != null) {
                // The order matters: connected creates the thread that write needs, and
                // sendServerSocketAcceptedEvent(true) sets bluetoothConnected. Only after both can
                // the sendRequest call below send anything.
                connected(socket)
                // Reported only for an accepted socket; sendRequest then sends only if
                // webServerStarted also holds.
                sendServerSocketAcceptedEvent(true)
            }
            // Runs on every exit path. It sends only when both webServerStarted and
            // bluetoothConnected hold.
            sendRequest()
        }

        fun cancel() {
            try {
                mmServerSocket?.close()
            } catch (e: IOException) {
            }
        }

        init {
            var tmp:BluetoothServerSocket? = null

            // Create a new listening server socket
            try {
                // If this fails, or there is no adapter, mmServerSocket stays null and run skips accept.
                tmp = mBluetoothAdapter?.listenUsingRfcommWithServiceRecord(appName, MY_UUID_INSECURE)
            } catch (e: IOException) {
            }
            mmServerSocket = tmp
        }
    }

    /**
     * Synchronized so that concurrent callers cannot both see a null accept thread and start two
     * listeners.
     */
    @Synchronized
    fun start() {

        // Cancel any thread attempting to make connection
        if (mConnectThread != null) {
            mConnectThread!!.cancel()
            mConnectThread = null
        }
        if (mInsecureAcceptThread == null) {
            mInsecureAcceptThread = AcceptThread()
            mInsecureAcceptThread!!.start()
        }
    }

    /***
     * AcceptThread starts and sit waiting for a connection .That is listening,
     * then start acceptThread.
     *
     * ConnectThread starts and attempt to make connection with devices
     *  that has other BS UUID
     */
    @SuppressLint("MissingPermission")
    private inner class ConnectThread(
        device: BluetoothDevice?,
        uuid: UUID?
    ) : Thread() {
        private var mmSocket: BluetoothSocket? = null

        /**
         * Connects to mmDevice and deviceUUID as copied in init, not to the constructor arguments
         * directly. If a newer ConnectThread is built before this one runs, this one uses the
         * newer target.
         */
        @SuppressLint("MissingPermission")
        override fun run() {
            // Get a BluetoothSocket for a connection with given bluetooth Device
            var tmp: BluetoothSocket? = null

            try {
                tmp = mmDevice?.createRfcommSocketToServiceRecord(deviceUUID)
            } catch (e: IOException) {
            }

            // No device, or no socket could be made: there is nothing to connect.
            mmSocket = tmp ?: return

            // Stop discovery before connecting
            mBluetoothAdapter?.cancelDiscovery()

            // Make a connection to interface
            try {
                // Blocks until the connection succeeds or throws. cancel closing mmSocket from
                // another thread also ends this call with an IOException.
                mmSocket!!.connect()
            } catch (e: IOException) {
                // Close the socket
                try {
                    mmSocket!!.close()
                } catch (e1: IOException) {
                }
                // The socket is closed: no connected thread is started on it.
                return
            }
            // On success the socket is handed over, and from then on ConnectedThread owns it.
            connected(mmSocket)
        }

        /*** Cancel an ongoing connection [Re-Initiate Connection or Disconnect Connection]***/
        fun cancel() {
            // Closing the socket aborts a connect that is still blocked in run.
            try {
                mmSocket?.close()
            } catch (e: IOException) {
            }
        }

        /**
         * Writes the outer fields, not fields of this thread, so the target outlives the thread
         * until cleanup nulls it.
         */
        init {
            mmDevice = device
            deviceUUID = uuid
        }
    }

    /**
     * ConnectThread's init records the target before the thread starts. Any previous reference in
     * mConnectThread is overwritten without being cancelled here.
     */
    fun startClient(device: BluetoothDevice?, uuid: UUID?) {
        mConnectThread = ConnectThread(device, uuid)
        mConnectThread!!.start()
    }

    /**
     * Returns the UUID of the RFCOMM service record
     */
    fun getUUID(): UUID {
        return MY_UUID_INSECURE
    }

    private inner class ConnectedThread(socket: BluetoothSocket) : Thread() {

        private var mmSocket: BluetoothSocket? = socket
        private var mmInStream: InputStream? = null
        private var mmOutStream: OutputStream? = null


        /**
         * Each read of up to 1024 bytes is decoded as one complete UTF-8 message. For example, a
         * read returning 300 bytes decodes buffer[0..300). A chunk that fails to decrypt or parse
         * is printed and skipped, and the loop keeps reading.
         */
        override fun run() {
            var bytes: Int
            val buffer = ByteArray(1024)
            while (true) {
                // Read from inputStream
                try {
                    bytes = mmInStream!!.read(buffer)
                    val incomingMessage = String(buffer, 0, bytes, Charsets.UTF_8)
                    try{
                        val systemData = JSONObject(decrypt(incomingMessage))
                        // This branch is the peer's answer. getString throws when "SW_Inventory",
                        // "HW_Inventory", "VIN" or "Model_Number" is missing, and the catch below
                        // swallows it. For example, a missing "HW_Inventory" leaves connectedBTVIN
                        // unchanged, although bluetoothConnected is already true.
                        if (systemData.has("Response") && systemData.getString("Response") == "MSIL_MD_IP") {
                            bluetoothConnected = true
                            val swInventory = systemData.getString("SW_Inventory")
                            val swObject = JSONObject(swInventory)
                            if (swObject.has("SW_Number")) {
                                val swNumber: String =
                                    swObject.getString("SW_Number")
                            }
                            if (swObject.has("SW_Version")) {
                                val swVersion: String =
                                    swObject.getString("SW_Version")
                            }
                            val hwInventory = systemData.getString("HW_Inventory")
                            val hwObject = JSONObject(hwInventory)
                            if (hwObject.has("HW_number")) {
                                val hwNumber: String =
                                    hwObject.getString("HW_number")
                            }
                            if (hwObject.has("Serial_number")) {
                                val serialNumber: String =
                                    hwObject.getString("Serial_number")
                            }
                            val vin = systemData.getString("VIN")
                            connectedBTVIN=vin
                            val modelNumber: String = systemData.getString("Model_Number")
                            // support RIV
                            if(systemData.has("API")) {
                                supportRIV=true
                            }
                            else {
                                if(supportRIV){
                                    supportRIV=false
                                    sendRequest()
                                }
                            }
                        }
                        else if (systemData.has("Request") && systemData.getString("Request") == "MSIL_MD_IP") {
                            // support RIV
                            supportRIV= systemData.has("API")
                            // This branch handles a request from the peer. supportRIV is set from
                            // the request before replying, so the reply uses the same scheme the
                            // request indicated.
                            sendRequest()
                        }
                    }
                    catch (ex:Exception){
                        ex.printStackTrace()
                    }
                } catch (e: IOException) {
                    // Connection lost: restart the client service once the accept thread has finished
                    isServerSocketAccepted=false
                    // Teardown runs only when the accept thread exists and has finished. If
                    // mInsecureAcceptThread is null, isAlive evaluates to null rather than false,
                    // so the teardown block is skipped.
                    if(mInsecureAcceptThread?.isAlive == false) {
                        cancel()
                        cleanup()
                        bluetoothConnected = false
                        // The client service is stopped and then started again. On Android O and
                        // later it is started as a foreground service.
                        val intent = Intent(mContext, BluetoothClientService::class.java)
                        mContext?.stopService(intent)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext?.startForegroundService(intent)
                        } else {
                            mContext?.startService(intent)
                        }
                    }
                    // Runs on every read failure, whether or not the teardown ran. It sets
                    // bluetoothConnected to false and notifies listeners.
                    sendServerSocketAcceptedEvent(false)
                    break
                }
            }
        }

        /**
         * Returns true exactly when the output stream exists, because write returns Unit, which is
         * non-null. An IOException from the stream passes up to the caller.
         */
        @Throws(IOException::class)
        fun write(bytes: ByteArray?) : Boolean {
                String(bytes!!, Charset.defaultCharset())
                return mmOutStream?.write(bytes) != null
        }

        /**
         * Shuts down the connection
         */
        fun cancel() {

            // Each stream is closed in its own try block, so one failure does not skip the others.
            // Nulling the fields makes a second cancel a no-op, and after cancel write returns
            // false.
            if(mmInStream != null) {
                try {
                    mmInStream?.close()
                } catch (ex: Exception) {
                }
                mmInStream = null
            }

            if(mmOutStream != null) {
                try {
                    mmOutStream?.close()
                } catch (ex: Exception) {
                }
                mmOutStream=null
            }

            if(mmSocket != null) {
                try {
                    mmSocket?.close()
                } catch (ex: Exception) {
                }
                mmSocket = null
            }

        }

        /**
         * The streams are fetched once. If getting the output stream throws, the input stream
         * already obtained is kept and the output stream stays null.
         */
        init {

            var tmpIn:InputStream? = null
            var tmpOut:OutputStream? = null

            // Get input and output streams
            try {
                if(mmSocket != null) {
                    tmpIn = mmSocket!!.inputStream
                }
                if(mmSocket != null) {
                    tmpOut = mmSocket!!.outputStream
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            mmInStream = tmpIn
            mmOutStream = tmpOut
        }
    }


    /***
     * Starts the thread that manages an established connection
     */
    private fun connected(socket: BluetoothSocket?) {
        // Each call replaces the stored connected thread, so the outer write always goes to the
        // most recent connection.
        mConnectedThread = if(socket != null) {ConnectedThread(socket)} else {null}
        mConnectedThread!!.start()
    }

    @Throws(IOException::class)
    fun write(out: ByteArray): Boolean {
        // Returns false when no connection thread exists yet. IOException is not caught here.
        return if (mConnectedThread != null) { mConnectedThread!!.write(out)} else false
    }

    /**
     * Builds a request carrying the local IP and both ports and sends it only while the web server
     * is up and the link is marked connected. Every exception, including one from write, is caught
     * and printed, so callers never learn whether the send failed.
     */
    fun sendRequest() {
        if(webServerStarted && bluetoothConnected) {
            try {
                val request = JSONObject()
                request.put("Request", "MSIL_MD_IP")
                request.put("IP", Tools.getIpAddress())
                request.put("Proxy_Port", Constants.PROXY_PORT)
                request.put("OTA_Port", Constants.OTA_PORT)
                val requestText = request.toString()
                Log.i(TAG, "Sending Text : " + requestText)

                // When supportRIV is true the text goes through encrypt; otherwise it goes through
                // MainActivity.encBinary. Either result is sent as bytes in the default charset.
                if(supportRIV) {
                    val encTxt = encrypt(requestText)
                    Log.i(TAG, "Sending Encrypted : " + encTxt)
                    write(encTxt.toByteArray(Charset.defaultCharset()))
                }
                else {
                    val encTxt = MainActivity.encBinary(requestText)
                    Log.i(TAG, "Sending Encrypted : " + encTxt)
                    write(encTxt.toByteArray(Charset.defaultCharset()))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

        /**
         * The broadcast carries no extras, so the status it reports is available only through
         * bluetoothConnected, which is set just before.
         */
        internal fun sendServerSocketAcceptedEvent(status: Boolean) {
            Log.d("CAPP", "SPP Connected " + status)
            bluetoothConnected = status
            mContext?.sendBroadcast(Intent("SPP_CONNECTION_ACCEPTED"))
        }

        /**
         * Sent right after a peer is accepted, as a bare action with no extras.
         */
        private fun getUpdatedIpAddress(){
            val intent = Intent("WIFI_IPADDRESS_UPDATED")
            mContext?.sendBroadcast(intent)
        }

}

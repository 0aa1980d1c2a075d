/*
 * Runs a WebSocket server that asks each connecting peer for vehicle data and then acts on the
 * JSON replies it sends back. Text messages are decrypted, checked as JSON and dispatched on their
 * "Response" or "Request" value. Vehicle info is validated and stored in PrefsStorage, an accepted
 * OTA package starts a chunked binary upload of a delta file, and transfer and install results
 * update the vehicle and notification repositories. Results reach the rest of the app as broadcast
 * Intents and flags on SmartplayApplication.Companion. The cancelTransfer flag is shared by the
 * message handler and the upload loop.
 */
package com.dalrafen.infotainment.da.proxy.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParseException;
import com.dalrafen.infotainment.da.proxy.MainActivity;
import com.dalrafen.infotainment.da.proxy.SmartplayApplication;
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase;
import com.dalrafen.infotainment.da.proxy.repository.NotificationRepository;
import com.dalrafen.infotainment.da.proxy.repository.VehicleRepository;
import com.dalrafen.infotainment.da.proxy.swmclient.SwmcDilResponse;
import com.dalrafen.infotainment.da.proxy.utils.CryptoUtilsKt;
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.enums.Opcode;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class WsServer extends WebSocketServer {
    private final Context context;
    private static final String LOG_TAG = WsServer.class.getSimpleName();
    private final WsService service;
    private VehicleRepository vehicleRepository;
    private NotificationRepository notificationRepository;
    private PrefsStorage prefsStorage;

    /**
     * Overwritten on every onOpen, so with several peers it holds the address of the one that
     * connected last.
     */
    String remoteAddress = null;
    long iProgress = 0;
    /**
     * Volatile so that a write made on another thread is seen by the upload loop between chunks.
     */
    volatile boolean cancelTransfer = false;

    public WsServer(InetSocketAddress address, Context context, WsService service) {
        super(address);
        this.context = context;
        this.service = service;

        // All three helpers are built once here and reused by every connection this server
        // accepts.
        prefsStorage = new PrefsStorage(context);
        notificationRepository = new NotificationRepository(AppDatabase.Companion.getInstance(context).notificationDao());
        vehicleRepository = new VehicleRepository(AppDatabase.Companion.getInstance(context).vehicleDao());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // The vehicle-data request goes out as soon as a peer connects, before it has sent
        // anything.
        remoteAddress = conn.getRemoteSocketAddress().toString();

        if (remoteAddress != null) {
            String strRequest = requestVehicleData();

            // The same request is encoded with CryptoUtilsKt.encrypt when getSupportRIV is set,
            // otherwise with MainActivity.Companion.encBinary.
            if (SmartplayApplication.Companion.getSupportRIV()) {
                conn.send(CryptoUtilsKt.encrypt(strRequest));
            } else {
                conn.send(MainActivity.Companion.encBinary(strRequest));
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // Any close clears the connected flag and the stored VIN, whichever side closed the
        // connection.
        showWebSocketConnectionDialog(false, "");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Every text frame is decrypted first; text that then fails isValidJSON is dropped without
        // a reply or broadcast.
        message = CryptoUtilsKt.decrypt(message);
        boolean installed = true;
        if (isValidJSON(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // SW_Inventory and HW_Inventory carry JSON as strings and are parsed a second
                // time. A missing inner key becomes "", which updateReceivedValue rejects. A
                // missing outer key makes getString throw, and the catch below ends handling.
                if (jsonObject.has("Response") && jsonObject.getString("Response").equals("MSIL_VEHICLE_INFO")) {
                    String swinventory = jsonObject.getString("SW_Inventory");
                    JSONObject swObject = new JSONObject(swinventory);
                    String swNumber = swObject.has("SW_Number") ? swObject.getString("SW_Number") : "";
                    String swVersion = swObject.has("SW_Version") ? swObject.getString("SW_Version") : "";
                    String hwinventory = jsonObject.getString("HW_Inventory");
                    JSONObject hwObject = new JSONObject(hwinventory);
                    String hwNumber = hwObject.has("HW_number") ? hwObject.getString("HW_number") : "";
                    String serialNumber = hwObject.has("Serial_number") ? hwObject.getString("Serial_number") : "";
                    // optString yields "" for an absent key, so a reply without VIN or
                    // Model_Number also fails validation.
                    String vin = jsonObject.optString("VIN");
                    String model = jsonObject.optString("Model_Number");
                    updateReceivedValue(swNumber, swVersion, hwNumber, serialNumber, vin, model);
                } else {
                    if (jsonObject.has("Response") && jsonObject.getString("Response").equals("MSIL_OTA_PACKAGE")) {
                        message = jsonObject.getString("start");
                        if (message.equals("OK")) {
                            // A pending cancel is answered with a binary {"Request":"Cancelled"}
                            // instead of the upload, and the flag is cleared so the next "OK"
                            // starts a real transfer.
                            if (cancelTransfer) {
                                conn.send("{\"Request\":\"Cancelled\"}".getBytes(StandardCharsets.UTF_8));
                                cancelTransfer = false;
                            } else
                                sendSWUpdateFile(context.getFilesDir().getPath() + "/1_delta.rdp", conn);
                        } else if (message.equals("NG")) {
                            showTransferComplete(false);
                        }
                    } else if (jsonObject.has("Response") && jsonObject.getString("Response").equals("MSIL_OTA_TRANSFER")) {
                        message = jsonObject.getString("status");
                        if (message.equals("OK")) {
                            // Marks the file as transferred for the VIN held in
                            // SmartplayApplication, not the VIN sent by this peer.
                            vehicleRepository.updateFileTransfer(SmartplayApplication.Companion.getUpdateVIN(), true);
                            showTransferComplete(true);
                        } else if (message.equals("NG")) {
                            showTransferComplete(false);
                        }
                    } else if (jsonObject.has("Response") && jsonObject.getString("Response").equals("MSIL_OTA_STATUS")) {
                        // Only "success" counts as installed; any other value reports failure.
                        // Either way the file-transfer mark is cleared at the end.
                        message = jsonObject.getString("Status");
                        if (message.equals("success")) {
                            SwmcDilResponse.INSTANCE.sendMockResponseToSmm(context, "D2B_SCOMO_ACCEPT", 0);

                            notificationRepository.deleteNotificationByVIN(SmartplayApplication.Companion.getUpdateVIN());
                            vehicleRepository.updateSoftwareAvailable(SmartplayApplication.Companion.getUpdateVIN(), false);

                        } else {
                            installed = false;
                        }
                        showInstallationStatus(installed);
                        vehicleRepository.updateFileTransfer(SmartplayApplication.Companion.getUpdateVIN(), false);
                    } else if (jsonObject.has("Request") && jsonObject.getString("Request").equals("MSIL_MD_IP")) {
                        sendIPAddress();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // Binary frames only produce a log line; no state or broadcast changes.
        System.out.println("received ByteBuffer from "	+ conn.getRemoteSocketAddress());

        Charset.forName("ISO-8859-1").decode(message).toString();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // The started flag is cleared before the restart request; the finally block still
        // broadcasts a disconnect if restartWebServer throws.
        SmartplayApplication.Companion.setWebServerStarted(false);
        try {
            service.restartWebServer();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        } finally {
            showWebSocketConnectionDialog(false, "");
        }
    }

    @Override
    public void onStart() {
        // Raised once the listening socket is up; receivers of WEB_SERVER_STARTED can read the
        // flag set just before.
        SmartplayApplication.Companion.setWebServerStarted(true);

        Intent intent = new Intent("WEB_SERVER_STARTED");
        context.sendBroadcast(intent);
    }

    /**
     * Builds the single-key message {"Request":"MSIL_VEHICLE_INFO"}.
     */
    private String requestVehicleData() {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("Request", "MSIL_VEHICLE_INFO");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Builds the single-key message {"Request":"MSIL_OTA_STATUS"}.
     */
    private String requestInstallStatus() {

        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("Request", "MSIL_OTA_STATUS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Pulls every token to the end, so text that breaks off, such as {"a":1 with no closing brace,
     * returns false. Jackson reports such parse errors as IOException, which the second catch
     * handles.
     */
    private boolean isValidJSON(final String json) {
        boolean valid = false;
        try {
            final JsonParser parser = new ObjectMapper().getJsonFactory().createJsonParser(json);
            while (parser.nextToken() != null) {
            }
            valid = true;
        } catch (JsonParseException jpe) {
            jpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return valid;
    }

    private void showReceivedInfoPopUp(String message) {
        Intent intent = new Intent("HU_DETAILS_RECEIVED");
        intent.putExtra("HU_DETAILS_MESSAGE", message);
        context.sendBroadcast(intent);
    }

    private void showTransferComplete(boolean transferred) {
        Intent intent = new Intent("SW_TRANSFER_COMPLETED");
        intent.putExtra("SW_TRANSFER_STATUS", transferred);
        context.sendBroadcast(intent);
    }

    private void sendInstallProgress(float progress) {
        Intent intent = new Intent("INSTALL_PROGRESS_UPDATE");
        intent.putExtra("INSTALL_PROGRESS_UPDATE_VALUE", progress);
        context.sendBroadcast(intent);
    }

    private void showInvalidMessageDialog() {
        Intent intent = new Intent("INVALID_MSIL_VEHICLE_INFO");
        context.sendBroadcast(intent);
    }

    /**
     * Both application flags are set before the broadcast so receivers of WEB_SOCKET_CONNECTION
     * read the new values.
     */
    private void showWebSocketConnectionDialog(boolean connected, String pStrVin) {
        SmartplayApplication.Companion.setWebSocketConnected(connected);
        SmartplayApplication.Companion.setConnectedWSVIN(pStrVin);
        Intent intent = new Intent("WEB_SOCKET_CONNECTION");
        context.sendBroadcast(intent);
    }

    private void sendIPAddress() {
        Intent intent = new Intent("IP_ADDRESS_REQUEST");
        context.sendBroadcast(intent);
    }

    private void showInstallationStatus(boolean installed) {
        Intent intent = new Intent("SW_INSTALL_STATUS");
        intent.putExtra("SW_INSTALL_STATUS_VALUE", installed);
        context.sendBroadcast(intent);
    }

    /**
     * Streams the file as fragments of one binary WebSocket message in 512 KiB (524288-byte)
     * chunks, with a 20 ms pause after each non-final fragment. For a 1,300,000-byte file the
     * chunks are 524288, 524288 and 251424 bytes, and the broadcast progress is about 40.3, 80.7
     * and 100.
     */
    private void sendSWUpdateFile(String pStrFilePath, WebSocket conn) {
        File file = new File(pStrFilePath);
        int fileLength = (int) file.length();
        int chunkLength = (512) * (1024);
        BufferedInputStream bis = null;
        byte[] messageData = new byte[chunkLength];
        int currentRead = 0;

        try {
            bis = new BufferedInputStream(new FileInputStream(file));

            long bytesSent = 0;

            while((currentRead = bis.read(messageData, 0, chunkLength)) != -1) {
                // A cancel seen mid-upload sends the chunk just read as the final fragment,
                // closing the message early. The flag stays set, so the next "OK" start is
                // answered with Cancelled.
                if (cancelTransfer) {
                    conn.sendFragmentedFrame(Opcode.BINARY, ByteBuffer.wrap(messageData, 0, currentRead), true);
                    break;
                } else {
                    bytesSent += currentRead;
                    sendInstallProgress((bytesSent * 100f / fileLength));
                    // fin is set once the running total reaches the file length, so only the last
                    // chunk completes the message.
                    if (bytesSent >= fileLength) {
                        conn.sendFragmentedFrame(Opcode.BINARY, ByteBuffer.wrap(messageData, 0, currentRead), true);
                    } else {
                        conn.sendFragmentedFrame(Opcode.BINARY, ByteBuffer.wrap(messageData, 0, currentRead), false);
                        Thread.sleep(20);
                    }
                }
            }
            // An empty file reads nothing above: its message is this one empty final fragment.
            if (fileLength == 0)
                conn.sendFragmentedFrame(Opcode.BINARY, ByteBuffer.allocate(0), true);

            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void updateReceivedValue(String pSWNumber, String pSWVersion, String pHWNumber, String pSerialNumber,
                                     String pStrVin, String pStrModelNumber) {
        // Any empty field, or a VIN of "unknown", only triggers INVALID_MSIL_VEHICLE_INFO; nothing
        // is stored and the connected flag stays as it was.
        if(pStrVin.isEmpty() || pStrVin.equals("unknown") || pSWNumber.isEmpty() || pSWVersion.isEmpty() || pHWNumber.isEmpty()
                || pSerialNumber.isEmpty() || pStrModelNumber.isEmpty()) {
            showInvalidMessageDialog();
            return;
        }

        // Values are stored before the connection broadcast so receivers can read them from
        // PrefsStorage.
        prefsStorage.setConnectedVinNumber(pStrVin);
        prefsStorage.setModelNumber(pStrModelNumber);
        prefsStorage.setHwNumber(pHWNumber);
        prefsStorage.setSerialNumber(pSerialNumber);
        prefsStorage.setSwNumber(pSWNumber);
        prefsStorage.setCurrentSWVersion(pSWVersion);

        showWebSocketConnectionDialog(true, pStrVin);
    }

    /**
     * Only when auto-launch is enabled; MainActivity starts on the main looper after 3000 ms.
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context.
     */
    private void bringAppToFront() {
        if (prefsStorage.getAutoLaunchStatus()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent i = new Intent(context.getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }, 3000);
        }
    }

    /**
     * Returns true only for a running process with IMPORTANCE_FOREGROUND whose process name equals
     * appPackageName; a null process list yields false.
     */
    private boolean isAppOnForeground(Context context, String appPackageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(appPackageName)) {
                return true;
            }
        }
        return false;
    }
}

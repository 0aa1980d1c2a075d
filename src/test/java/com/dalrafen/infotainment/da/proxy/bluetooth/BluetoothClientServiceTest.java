/*
 * Robolectric tests of the Bluetooth client service, plus static helpers that act as a head unit
 * against it. connectHeadUnit reaches the service's accept thread through reflection and completes
 * an RFCOMM connection on its server socket; readFromApp and writeToApp then move bytes through
 * the shadow socket's sink and feeder. Messages use either AES/CBC/PKCS5Padding with the app's key
 * and its two IVs, carried as Base64, or decBinary's encoding, and decodeFromApp tries them in
 * that order. connectHeadUnit needs an accept thread to exist, which the tests get by creating the
 * service first.
 */
package com.dalrafen.infotainment.da.proxy.bluetooth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import com.dalrafen.infotainment.da.proxy.MainActivity;
import com.dalrafen.infotainment.da.proxy.SmartplayApplication;
import com.dalrafen.infotainment.da.proxy.utils.Constants;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothClientServiceTest {
    /**
     * Shortcut to the application's companion, whose flags the tests set and read between steps.
     */
    private static final SmartplayApplication.Companion APP = SmartplayApplication.Companion;

    /**
     * A head unit connecting over RFCOMM to the socket the running BluetoothClientService listens on,
     * through Robolectric's Bluetooth shadows: shadowOf(socket) feeds what the app reads
     * (getInputStreamFeeder) and holds what it writes (getOutputStreamSink). Waits until the app's
     * accept thread is done.
     */
    public static final String HEAD_UNIT_ADDRESS = "00:11:22:33:44:55";

    public static BluetoothSocket connectHeadUnit() throws Exception {
        Thread acceptThread = (Thread) field(BluetoothConnectionService.Companion.getInstance(null), "mInsecureAcceptThread");
        BluetoothServerSocket server = (BluetoothServerSocket) field(acceptThread, "mmServerSocket");
        // The returned socket is the one the app's accept call receives, so its shadow carries
        // both directions for the other helpers.
        BluetoothSocket socket = shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEAD_UNIT_ADDRESS));
        acceptThread.join(10_000);
        return socket;
    }

    /** One message the app wrote, waited for up to 10 s. */
    public static String readFromApp(BluetoothSocket socket) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Polls up to 200 times 50 ms, about 10 s, then reads whatever is there in one call: two
        // messages that have both arrived come back as one string, and if nothing arrived the
        // buffer has length 0 and the result is an empty string.
        for (int i = 0; i < 200 && sink.available() == 0; i++) Thread.sleep(50);
        byte[] b = new byte[sink.available()];
        return new String(b, 0, sink.read(b), StandardCharsets.UTF_8);
    }

    /**
     * Looks the field up only on the object's own runtime class, not its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The head unit's side of the RIV encoding: it reads with the phone's sending IV and writes with its receiving one. */
    private static String headUnit(int mode, String s) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the app's strings taken as UTF-8 bytes; the boolean passed to getIV is
        // true when decrypting and false when encrypting.
        c.init(mode, new SecretKeySpec(MainActivity.Companion.getKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(MainActivity.Companion.getIV(mode == Cipher.DECRYPT_MODE).getBytes(StandardCharsets.UTF_8)));
        return mode == Cipher.ENCRYPT_MODE
                ? Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)))
                : new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
    }

    /** What the app sent, read as the head unit does: RIV, or else encBinary's encoding. */
    public static String decodeFromApp(String sent) {
        try {
            // Any exception on the AES path, such as bad padding or text that is not Base64, makes
            // the text be read as the other encoding.
            return headUnit(Cipher.DECRYPT_MODE, sent);
        } catch (Exception notRiv) {
            return MainActivity.Companion.decBinary(sent);
        }
    }

    public static void writeToApp(BluetoothSocket socket, String json) throws Exception {
        // Always sends in the AES encoding, whatever encoding the app is using at the time.
        shadowOf(socket).getInputStreamFeeder().write(headUnit(Cipher.ENCRYPT_MODE, json).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void linkSendsAddressAndPortsOnceTheWebServerRunsAndSwitchesEncodingOnApiKey() throws Exception {
        // AES mode starts on and the web server counts as stopped, so the app should send nothing
        // until the broadcast below.
        APP.setSupportRIV(true);
        APP.setWebServerStarted(false);
        ServiceController<BluetoothClientService> service = Robolectric.buildService(BluetoothClientService.class).create();
        BluetoothSocket hu = connectHeadUnit();
        assertTrue(APP.getBluetoothConnected());

        // The flag is set before the broadcast and the looper is idled after it, so the request
        // the test then reads is sent in answer to this broadcast.
        APP.setWebServerStarted(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.WEB_SERVER_STARTED));
        shadowOf(getMainLooper()).idle();
        JSONObject request = new JSONObject(headUnit(Cipher.DECRYPT_MODE, readFromApp(hu)));
        assertEquals("MSIL_MD_IP", request.getString("Request"));
        // The IP sent must belong to one of this machine's network interfaces; getByInetAddress
        // returns null otherwise.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(request.getString("IP"))));
        assertEquals(Constants.PROXY_PORT, request.getInt("Proxy_Port"));
        assertEquals(Constants.Companion.getOTA_PORT(), request.getInt("OTA_Port"));

        // an answer without "API": RIV off, the request again in the other encoding
        writeToApp(hu, "{\"Response\":\"MSIL_MD_IP\",\"SW_Inventory\":{},\"HW_Inventory\":{},\"VIN\":\"V1\",\"Model_Number\":\"M1\"}");
        // This answer has no API key, so the request comes again in decBinary's encoding and the
        // AES flag is cleared.
        assertEquals("MSIL_MD_IP", new JSONObject(MainActivity.Companion.decBinary(readFromApp(hu))).getString("Request"));
        assertFalse(APP.getSupportRIV());

        // a request with "API": RIV on again
        writeToApp(hu, "{\"Request\":\"MSIL_MD_IP\",\"API\":\"1\"}");
        assertEquals("MSIL_MD_IP", new JSONObject(headUnit(Cipher.DECRYPT_MODE, readFromApp(hu))).getString("Request"));
        assertTrue(APP.getSupportRIV());
        service.destroy();
    }

    @Test
    public void onAPhoneWithoutBluetoothTheServiceSaysSo() {
        // With Bluetooth reported as unsupported, creating the service must show this toast; the
        // service is destroyed at once since no connection is expected.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildService(BluetoothClientService.class).create().destroy();
        assertEquals("This Device does not have Bluetooth capabilities", ShadowToast.getTextOfLatestToast());
    }
}

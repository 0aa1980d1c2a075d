/*
 * Head-unit stand-in (not the car's software): a small program run beside the started app,
 *   java stubs/headunit/HeadUnit.java [settings file] [port]
 * It connects to the app's WebSocket server (ws://host:port of its settings), answers
 * MSIL_VEHICLE_INFO with the VIN and inventory of its settings, stores an OTA package
 * (MSIL_OTA_PACKAGE, then binary fragments) in its folder and answers MSIL_OTA_TRANSFER, and answers
 * MSIL_OTA_STATUS. Messages are encoded as the app's CryptoUtils does (AES/CBC, Base64) with the key
 * and IVs of the libproxy stand-in's settings; the app's other encoding (encBinary: bytes XOR the
 * key, as hex) is read too. It prints each message and exits when the app closes the connection.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HeadUnit implements WebSocket.Listener {
    private final Properties settings = new Properties();
    private final Properties crypto = new Properties();
    private final StringBuilder text = new StringBuilder();
    private final ByteArrayOutputStream ota = new ByteArrayOutputStream();
    private final CompletableFuture<Void> closed = new CompletableFuture<>();
    private CompletableFuture<WebSocket> sending;
    private String otaVersion = "package";
    private long otaSize = -1;

    public static void main(String[] args) throws Exception {
        HeadUnit hu = new HeadUnit(args.length > 0 ? args[0] : "stubs/headunit/headunit.properties");
        URI uri = URI.create("ws://" + hu.settings.getProperty("host") + ":"
                + (args.length > 1 ? args[1] : hu.settings.getProperty("port")));
        hu.sending = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(uri, hu);
        hu.sending.join();
        System.out.println("connected to " + uri);
        hu.closed.join();
    }

    HeadUnit(String settingsFile) throws Exception {
        try (FileReader r = new FileReader(settingsFile)) { settings.load(r); }
        try (FileReader r = new FileReader(settings.getProperty("crypto"))) { crypto.load(r); }
    }

    @Override
    public CompletionStage<?> onText(WebSocket ws, CharSequence part, boolean last) {
        text.append(part);
        if (last) {
            String message = decode(text.toString());
            text.setLength(0);
            System.out.println("phone: " + message);
            Map<String, String> m = fields(message);
            String request = String.valueOf(m.get("Request"));
            if (request.equals("MSIL_VEHICLE_INFO")) {
                send("{\"Response\":\"MSIL_VEHICLE_INFO\",\"SW_Inventory\":{" + field("SW_Number", "sw_number")
                        + field("SW_Version", "sw_version") + "},\"HW_Inventory\":{" + field("HW_number", "hw_number")
                        + field("Serial_number", "serial_number") + "}" + field("VIN", "vin")
                        + field("Model_Number", "model_number") + "}");
            } else if (request.equals("MSIL_OTA_PACKAGE")) {
                otaVersion = m.getOrDefault("version", "package");
                otaSize = Long.parseLong(m.getOrDefault("size", "-1"));
                ota.reset();
                send("{\"Response\":\"MSIL_OTA_PACKAGE\",\"start\":\"OK\"}");
            } else if (request.equals("MSIL_OTA_STATUS")) {
                send("{\"Response\":\"MSIL_OTA_STATUS\",\"Status\":\"" + settings.getProperty("install_status") + "\"}");
            }
        }
        ws.request(1);
        return null;
    }

    @Override
    public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        ota.write(bytes, 0, bytes.length);
        if (last) {
            try {
                Path folder = Files.createDirectories(Path.of(settings.getProperty("ota_folder")));
                Path file = folder.resolve(otaVersion.replaceAll("[^\\w.-]", "_") + ".rdp");
                Files.write(file, ota.toByteArray());
                System.out.println("stored " + ota.size() + " bytes in " + file);
                send("{\"Response\":\"MSIL_OTA_TRANSFER\",\"status\":\"" + (ota.size() == otaSize ? "OK" : "NG") + "\"}");
            } catch (Exception e) {
                e.printStackTrace();
                send("{\"Response\":\"MSIL_OTA_TRANSFER\",\"status\":\"NG\"}");
            }
        }
        ws.request(1);
        return null;
    }

    @Override
    public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
        System.out.println("closed " + statusCode);
        closed.complete(null);
        return null;
    }

    @Override
    public void onError(WebSocket ws, Throwable error) {
        error.printStackTrace();
        closed.complete(null);
    }

    /** ,"name":"setting value" -- or nothing when the setting is absent (send drops a comma after '{'). */
    private String field(String name, String setting) {
        String v = settings.getProperty(setting);
        return v == null ? "" : ",\"" + name + "\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void send(String message) {
        String json = message.replace("{,", "{");
        System.out.println("hu: " + json);
        sending = sending.thenCompose(ws -> ws.sendText(encode(json), true));
    }

    private static Map<String, String> fields(String json) {
        Map<String, String> m = new HashMap<>();
        Matcher f = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        while (f.find()) m.put(f.group(1), f.group(2));
        return m;
    }

    private Cipher aes(int mode, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(crypto.getProperty("key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(crypto.getProperty(iv).getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** What the phone sends: AES with its sending IV, or else encBinary's hex. */
    private String decode(String s) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE, "iv_send").doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception notAes) {
            byte[] key = crypto.getProperty("key").getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[s.length() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
            }
            return new String(out, StandardCharsets.UTF_8);
        }
    }

    /** What the phone receives: AES with its receiving IV, as Base64. */
    private String encode(String s) {
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, "iv_receive").doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the firmware (OTA) server that UpgradeActivity asks for a newer firmware
 * (https://ota.firmware.example/FirmwareOTA/..., not reachable here). It serves a folder on
 * http://127.0.0.1:<port>; the app is pointed at it with the system property ota.url = url().
 *   GET /<name of a file in the folder>   that file, with Content-Length (the download).
 *   GET any other path                    the folder's version.json, the JSON UpgradeActivity parses:
 *                                         {"version":"FC-C029 V2.710","fwurl":"{base}/FW96658A.bin"},
 *                                         where {base} becomes http://127.0.0.1:<port>. Without a
 *                                         version.json: {"version":"null","fwurl":"null"} (no update).
 * Run alone: java firmware.FirmwareServer <folder> [port]; write(...) fills a folder.
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirmwareServer {
    private final File folder;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer http;

    public FirmwareServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        FirmwareServer server = new FirmwareServer(new File(args.length > 0 ? args[0] : "target/firmware"))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("firmware server: -Dota.url=" + server.url());
    }

    /** Puts a firmware file into the folder and names it, with its version, in version.json. */
    public static void write(File folder, String version, String fileName, byte[] firmware) throws IOException {
        folder.mkdirs();
        Files.write(new File(folder, fileName).toPath(), firmware);
        String json = "{\"version\":\"" + version + "\",\"fwurl\":\"{base}/" + fileName + "\"}";
        Files.write(new File(folder, "version.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts on the port given, 0 for any free one. */
    public FirmwareServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give as ota.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/FirmwareOTA";
    }

    /** The paths asked for, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        byte[] body;
        if (!file.getName().isEmpty() && !file.getName().equals("version.json") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            File json = new File(folder, "version.json");
            String text = json.isFile() ? new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)
                    : "{\"version\":\"null\",\"fwurl\":\"null\"}";
            body = text.replace("{base}", "http://127.0.0.1:" + http.getAddress().getPort())
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for the Wi-Fi dash camera at 192.168.1.254 (a device, not reachable here). It is written
 * from the app's own requests and parsers and keeps a plain state: recording,
 * the SD card, the settings, the Wi-Fi password, the files on its card (a folder given to it).
 *
 * The JVM's proxy settings (surefire's argLine in pom.xml) bring the camera's address here:
 * - HTTP on Integer.getInteger("camera.httpPort", 18254), reached as a proxy: requests arrive with
 *   the absolute URL as target.
 *   GET /?custom=1&cmd=N[&par=P|&str=S]  commands, answered in the flat XML the parsers read:
 *       <?xml version="1.0" encoding="UTF-8" ?> / <Reply> / <Cmd>N</Cmd> / <Status>0</Status> /
 *       [<Value>..</Value>] [<String>..</String>] [entries] / </Reply>, each on its own line.
 *       The entries of 3015/8013/8021, 3014 and 3031 are the ones utils.ResponseParser documents:
 *       <File name="…" path="A:\VIDEO\…" size="bytes" time="yyyy/MM/dd HH:mm:ss"/>,
 *       <Setting cmd="2002" value="1"/>, <Option cmd="2002" number="0" name="1440P" value="…"/>.
 *       1001 takes a photo (a new PHOTO/…JPG); 4003 str=path deletes; 8011 str=path locks (moves
 *       the file into an RO folder beside it and answers the new path in <String>).
 *   GET /<DIR>/<file>               the file, with Content-Length and Range.
 *   GET /<DIR>/<file>/?custom=1&cmd=4001  a JPEG thumbnail.
 *   GET /<DIR>/<file>?custom=1&cmd=4005   <String>w:1920,h:1080,</String>.
 *   POST /                          the firmware upload (multipart "uploadfile", also unterminated).
 *   Any request to port 8192        the live stream (StoragePaths.liveStreamUrl): a plain JPEG body.
 * - Port 3333 behind a SOCKS5 front on Integer.getInteger("camera.socksPort", 13333): the status
 *   channel. It reads and ignores the "send SocketHB" heartbeats; push(status) sends a 3020 message.
 *   Any other SOCKS destination is refused (so no other server answers from here) and recorded
 *   in commands() as "refused host:port".
 *
 * Files: the folder holds the card's A:\ tree, e.g. VIDEO/2024_0502_101010_001HI.MOV (+ its LO.MOV
 * twin, which lists are not shown) and PHOTO/2024_0502_101500_003.JPG; seed(folder) writes such a set.
 * A file's time comes from its name (yyyy_MMdd_HHmmss or yyyyMMddHHmmss, local time), else from the
 * file. 8021 str=0-<endSec>-<limit>-<1 video|2 photo> pages on from the files already sent since
 * the last 3001 (3015 sends them all); 8013 str=<startSec>-<endSec> lists a time range.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CameraStandIn {
    public static final String HOST = "192.168.1.254";
    public static final int LIVE_PORT = 8192;
    public static final int STATUS_PORT = 3333;
    /** The options of each setting, by the command that changes it (3031). */
    private static final Map<Integer, String[]> OPTIONS = new LinkedHashMap<>();

    static {
        // An option's array index is both its "number" in 3031 and the value settings keep, e.g.
        // 2002 at 1 means "1080P".
        OPTIONS.put(2002, new String[]{"1440P", "1080P", "720P"});
        OPTIONS.put(1002, new String[]{"FINE", "NORMAL", "ECONOMY"});
        OPTIONS.put(2005, new String[]{"+2.0", "+1.0", "0.0", "-1.0", "-2.0"});
        OPTIONS.put(2003, new String[]{"OFF", "1MIN", "2MIN", "3MIN", "5MIN", "10MIN"});
        OPTIONS.put(2007, new String[]{"CAMERA", "HEADPHONE"});
        OPTIONS.put(2011, new String[]{"OFF", "LOW", "MED", "HIGH"});
        OPTIONS.put(2026, new String[]{"MOV", "MP4"});
    }

    private final File root;
    /**
     * These ports must match the proxy settings the JVM is started with, or the app's traffic
     * never arrives here.
     */
    private final int httpPort = Integer.getInteger("camera.httpPort", 18254);
    private final int socksPort = Integer.getInteger("camera.socksPort", 13333);
    /**
     * Pool threads add to this outside the lock (4001, 4005, upload, refused) while tests read it,
     * so it must be concurrent.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();
    /**
     * push iterates this while SOCKS threads add and remove clients.
     */
    private final List<Socket> statusClients = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> settings = new HashMap<>();
    private final Map<Integer, String> statusOverrides = new HashMap<>();
    /**
     * Card paths already listed by 3015 or 8021; only 3001 empties it, which restarts paging.
     */
    private final Set<String> sent = new HashSet<>();
    private HttpServer http;
    private ServerSocket socks;
    private ServerSocket front;
    private ExecutorService pool;
    /**
     * Tests read this from their own thread.
     */
    private volatile int heartbeats;

    private boolean recording;
    private int sdStatus = 1;
    private int mode;
    private String password = "12345678";
    private String firmwareVersion = "FC-C029 V2.703";
    private long freeBytes = 3221225472L;
    private long totalBytes = 31914983424L;
    private String firmwareName;
    private byte[] firmware;

    public CameraStandIn(File root) {
        this.root = root;
        // Values are option indexes; 2008 and 2028 have no OPTIONS entry, so 3031 lists nothing
        // for them.
        settings.put(2002, 1);
        settings.put(1002, 0);
        settings.put(2005, 2);
        settings.put(2003, 1);
        settings.put(2007, 0);
        settings.put(2011, 2);
        settings.put(2026, 0);
        settings.put(2008, 1);
        settings.put(2028, 0);
    }

    /** Starts with the card folder given, e.g. {@code java camera.CameraStandIn /path/to/card}. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "target/camera-card");
        // Seeds only when there is no VIDEO folder, so an existing card's files are left as they
        // are.
        if (!new File(folder, "VIDEO").exists()) {
            seed(folder);
        }
        new CameraStandIn(folder).start();
        System.out.println("camera stand-in: card " + folder.getAbsolutePath());
    }

    /** Writes a small card: two dual-stream videos and a photo, named as the camera names them. */
    public static void seed(File root) throws IOException {
        File video = new File(root, "VIDEO");
        File photo = new File(root, "PHOTO");
        video.mkdirs();
        photo.mkdirs();
        byte[] clip = new byte[256 * 1024];
        for (String n : new String[]{"2024_0502_101010_001", "2024_0501_090000_002"}) {
            Files.write(new File(video, n + "HI.MOV").toPath(), clip);
            Files.write(new File(video, n + "LO.MOV").toPath(), new byte[64 * 1024]);
        }
        Files.write(new File(photo, "2024_0502_101500_003.JPG").toPath(), jpeg(640, 360, Color.ORANGE));
    }

    public synchronized CameraStandIn start() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-stand-in");
            t.setDaemon(true);
            return t;
        });
        // Port 0 picks a free port, and clients never reach it directly. The front finds it
        // through http.getAddress(), so http must start before the front.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptFront);
        socks = new ServerSocket(socksPort, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptSocks);
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            if (socks != null) {
                socks.close();
            }
            if (front != null) {
                front.close();
            }
            for (Socket s : statusClients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        statusClients.clear();
        // Interrupts the relay and heartbeat threads. Closing their sockets above has already
        // ended their blocking reads.
        pool.shutdownNow();
    }

    // ---------- What tests read and set ----------

    /** Commands received, in order, as "N", "N par=P" or "N str=S" (4001/4005 too, on their file). */
    public List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** Waits until a command equal to the given text ("2001 par=1") arrived; false after ms. */
    public boolean waitFor(String command, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Matches the whole recorded text exactly and polls every 20 ms, so "2001" does not match
        // "2001 par=1".
        while (!commands.contains(command)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Sends a 3020 status push (1 rec started, 2 stopped, 3 exit, 8 refresh...) to each client of
     * port 3333, waiting up to 5 s for one to connect; false when none did. */
    public boolean push(String status) throws InterruptedException, IOException {
        // 250 tries of 20 ms give the 5 s wait.
        for (int i = 0; i < 250 && statusClients.isEmpty(); i++) {
            Thread.sleep(20);
        }
        String msg = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Reply>\n<Cmd>3020</Cmd>\n<Status>" + status
                + "</Status></Reply>\n";
        for (Socket s : statusClients) {
            s.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
        }
        return !statusClients.isEmpty();
    }

    public int heartbeats() {
        return heartbeats;
    }

    /** Makes every later reply to cmd carry this status (e.g. "-256"); null goes back to normal. */
    public synchronized void setStatus(int cmd, String status) {
        statusOverrides.put(cmd, status);
    }

    public synchronized void setSdStatus(int sdStatus) {
        this.sdStatus = sdStatus;
    }

    public synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int setting(int cmd) {
        // A cmd with no stored value throws NullPointerException on unboxing.
        return settings.get(cmd);
    }

    public synchronized String password() {
        return password;
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized String firmwareName() {
        return firmwareName;
    }

    public synchronized byte[] firmware() {
        return firmware;
    }

    // ---------- HTTP ----------

    /**
     * The HTTP port's front. A proxied request names its target in full, and HttpURLConnection leaves
     * out an empty path ("POST http://192.168.1.254 HTTP/1.1", the firmware upload), which HttpServer
     * cannot route; the front adds the "/" and relays the connection, which carries one request
     * (every reply closes it).
     */
    private void acceptFront() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                int port = http.getAddress().getPort();
                pool.execute(() -> relay(client, port));
            } catch (IOException | RuntimeException e) {
                // Closing front ends the loop. A RuntimeException also ends it, e.g. when stop has
                // already cleared http.
                return;
            }
        }
    }

    private void relay(Socket client, int port) {
        // NO_PROXY keeps the JVM's proxy settings off this loopback connection to HttpServer.
        try (Socket server = new Socket(java.net.Proxy.NO_PROXY); Socket c = client) {
            server.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Reads byte by byte up to the first '\n', so nothing past the request line is taken
            // out of the stream before relaying. The '\r' stays in line.
            for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
                line.write(b);
            }
            String first = line.toString(StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ \\w+://[^/ ?]+)([ ?])", "$1/$2");
            server.getOutputStream().write((first + "\n").getBytes(StandardCharsets.ISO_8859_1));
            // The request body is copied on its own thread while this thread copies the reply
            // back. Both stop when the sockets close at the end of the try.
            pool.execute(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            server.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        // This goes with the relay, which carries one request per connection.
        ex.getResponseHeaders().set("Connection", "close");
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> q = query(uri.getRawQuery());
            String path = uri.getPath() == null ? "/" : uri.getPath();
            // A proxied request keeps its absolute URL, so the port tells a live-stream request
            // from a command, whatever its path.
            if (uri.getPort() == LIVE_PORT) {
                send(ex, 200, "image/jpeg", jpeg(320, 180, Color.DARK_GRAY));
            } else if ("POST".equals(ex.getRequestMethod())) {
                receiveFirmware(ex);
            } else if (q.containsKey("cmd") && (path.equals("/") || path.isEmpty())) {
                // A cmd that is not a number throws NumberFormatException, which the catch below
                // answers with 500.
                String xml = command(Integer.parseInt(q.get("cmd")), q.get("par"), q.get("str"));
                send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            } else if ("4001".equals(q.get("cmd"))) {
                commands.add("4001 " + path);
                send(ex, 200, "image/jpeg", jpeg(160, 90, Color.BLUE));
            } else if ("4005".equals(q.get("cmd"))) {
                commands.add("4005 " + path);
                send(ex, 200, "text/xml", reply(4005, "0", "<String>w:1920,h:1080,</String>\n").getBytes(StandardCharsets.UTF_8));
            } else {
                // "/" resolves to the card folder itself, a directory, so it gets 404.
                sendFile(ex, new File(root, path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without '=' or with an empty name is dropped. A repeated name keeps its
                // last value.
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        // With a 1000-byte file, "bytes=100-" gives 100-999, "bytes=-500" gives 500-999, and
        // "bytes=900-2000" is cut to 900-999. A list of ranges fails to parse and gets 500.
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? length - Long.parseLong(r[1]) : Long.parseLong(r[0]);
            to = r[0].isEmpty() || r[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(r[1]), length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long count = to - from + 1;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            while (!head && count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    /** The file after the part's blank line, up to a closing boundary if the body has one. */
    private void receiveFirmware(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        // ISO-8859-1 maps each byte to one char, so string indexes are byte offsets into body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The data starts after the first blank line, which ends the part's headers. Without one,
        // indexOf gives -1, so start is 3.
        int start = text.indexOf("\r\n\r\n") + 4;
        // The body's first line is taken as the boundary. A body with no CRLF at all throws here
        // and gets 500.
        String boundary = text.substring(0, text.indexOf("\r\n"));
        // When no closing boundary follows, end is -1 and the data runs to the end of the body
        // (the unterminated upload).
        int end = text.indexOf("\r\n" + boundary, start);
        int nameAt = text.indexOf("filename=\"");
        synchronized (this) {
            firmwareName = nameAt < 0 ? null : text.substring(nameAt + 10, text.indexOf('"', nameAt + 10));
            firmware = java.util.Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
        }
        // Recorded as "upload <name>" so tests can waitFor the upload.
        commands.add("upload " + firmwareName);
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    // ---------- Commands ----------

    private synchronized String command(int cmd, String par, String str) throws IOException {
        commands.add(cmd + (par != null ? " par=" + par : "") + (str != null ? " str=" + str : ""));
        String status = "0";
        StringBuilder extra = new StringBuilder();
        switch (cmd) {
            case 1001:
                takePhoto();
                break;
            case 2001:
                // Any par other than "1", null included, stops recording.
                recording = "1".equals(par);
                break;
            case 2002: case 1002: case 2005: case 2003: case 2007: case 2011: case 2026: case 2008: case 2028:
                // Stored without any range check. A missing par throws NumberFormatException and
                // gets 500.
                settings.put(cmd, Integer.parseInt(par));
                break;
            case 2016:
                extra.append("<Value>").append(recording ? 1 : 0).append("</Value>\n");
                break;
            case 3001:
                mode = Integer.parseInt(par);
                // A mode change restarts 3015/8021 paging from the first file.
                sent.clear();
                break;
            case 3004:
                password = str;
                break;
            case 3010:
                // sdStatus 0 gives -52 and 2 gives -63. Any other value formats the card, leaving
                // freeBytes unchanged.
                status = sdStatus == 0 ? "-52" : sdStatus == 2 ? "-63" : format();
                break;
            case 3012:
                extra.append("<String>").append(firmwareVersion).append("</String>\n");
                // The device's identity, which the add-device page keeps (and the licence check sends).
                extra.append("<SSID>CARDV-5E1A</SSID>\n<PASSPHRASE>").append(password).append("</PASSPHRASE>\n")
                        .append("<SN>SN20240502001</SN>\n<MacAddr>00:1A:2B:3C:4D:5E</MacAddr>\n");
                break;
            case 3014:
                for (int c : new int[]{2002, 1002, 2005, 2003, 2007, 2011, 2026, 2008, 2028}) {
                    extra.append("<Setting cmd=\"").append(c).append("\" value=\"").append(settings.get(c)).append("\"/>\n");
                }
                extra.append("<Setting cmd=\"2001\" value=\"").append(recording ? 1 : 0).append("\"/>\n");
                break;
            case 3015:
                // Also marks every file as sent, so a second 3015 before the next 3001 lists
                // nothing.
                list(extra, files(0, Long.MAX_VALUE, 0), Integer.MAX_VALUE);
                break;
            case 3017: case 3030:
                extra.append("<Value>").append(freeBytes).append("</Value>\n");
                break;
            case 3024:
                extra.append("<Value>").append(sdStatus).append("</Value>\n");
                break;
            case 3031:
                for (Map.Entry<Integer, String[]> e : OPTIONS.entrySet()) {
                    for (int i = 0; i < e.getValue().length; i++) {
                        extra.append("<Option cmd=\"").append(e.getKey()).append("\" number=\"").append(i)
                                .append("\" name=\"").append(e.getValue()[i]).append("\"/>\n");
                    }
                }
                break;
            case 4003:
                // A path that does not exist gives -1.
                status = file(str).delete() ? "0" : "-1";
                break;
            case 8011:
                extra.append("<String>").append(lock(str)).append("</String>\n");
                break;
            case 8012:
                extra.append("<Value>").append(totalBytes).append("</Value>\n");
                break;
            case 8013: {
                // str is "startSec-endSec". This lists both kinds, has no limit and does not mark
                // files as sent.
                String[] r = str.split("-");
                for (File f : files(Long.parseLong(r[0]), Long.parseLong(r[1]), 0)) {
                    entry(extra, f);
                }
                break;
            }
            case 8021: {
                String[] r = str.split("-");
                // With "0-1714700000-20-1", up to 20 unsent videos dated at or before that second
                // are listed. r[0] is not read.
                list(extra, files(0, Long.parseLong(r[1]), Integer.parseInt(r[3])), Integer.parseInt(r[2]));
                break;
            }
            // Accepted with status 0 and no effect.
            case 2015: case 3016: case 3018: case 3021: case 3028: case 3029: case 3035: case 3036:
                break;
            default:
                // Unknown commands get -256.
                status = "-256";
        }
        // An override replaces only the status. The command has already taken effect.
        String override = statusOverrides.get(cmd);
        return reply(cmd, override != null ? override : status, extra.toString());
    }

    private static String reply(int cmd, String status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Reply>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + extra + "</Reply>\n";
    }

    /** Up to limit files not sent since the last 3001, each then counted as sent. */
    private void list(StringBuilder out, List<File> files, int limit) {
        for (File f : files) {
            // A limit of 0 or less lists nothing. limit is checked before add, so files past it
            // stay unsent for the next page.
            if (limit > 0 && sent.add(f.getPath())) {
                entry(out, f);
                limit--;
            }
        }
    }

    private void entry(StringBuilder out, File f) {
        // Either separator ends up as a backslash: VIDEO/x.MOV becomes A:\VIDEO\x.MOV.
        String rel = root.toPath().relativize(f.toPath()).toString().replace('/', '\\');
        // The time is written in the JVM's default time zone, the same zone time() parses names
        // in.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        out.append("<File name=\"").append(f.getName()).append("\" path=\"A:\\").append(rel)
                .append("\" size=\"").append(f.length()).append("\" time=\"").append(fmt.format(new Date(time(f))))
                .append("\"/>\n");
    }

    /** The card's files within [fromSec, toSec], newest first; kind 1 videos, 2 photos, 0 both.
     * A LO.MOV twin of a HI.MOV is left out. */
    private List<File> files(long fromSec, long toSec, int kind) {
        List<File> all = new ArrayList<>();
        collect(root, all);
        List<File> out = new ArrayList<>();
        for (File f : all) {
            String n = f.getName().toUpperCase(Locale.US);
            boolean photo = n.endsWith(".JPG") || n.endsWith(".JPEG");
            // A LO.MOV is hidden only while a HI.MOV of the same name sits in the same folder. A
            // lone LO.MOV is listed.
            boolean twin = n.endsWith("LO.MOV") && new File(f.getParentFile(), f.getName().replace("LO.MOV", "HI.MOV")).exists();
            long sec = time(f) / 1000;
            // kind 2 keeps photos only. Any other non-zero kind keeps everything that is not a
            // photo.
            if (!twin && (kind == 0 || (kind == 2) == photo) && sec >= fromSec && sec <= toSec) {
                out.add(f);
            }
        }
        // Sorted by name descending. This is newest first only for names that begin with their
        // timestamp.
        out.sort((a, b) -> b.getName().compareTo(a.getName()));
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        // A missing folder lists as empty. Subfolders such as RO are walked too, so locked files
        // stay listed.
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    collect(c, out);
                } else {
                    out.add(c);
                }
            }
        }
    }

    private static long time(File f) {
        String n = f.getName();
        // Parses only the name's prefix, non-leniently. "2024_0502_101010_001HI.MOV" gives
        // 2024-05-02 10:10:10 local time, and a name that fits neither pattern falls back to
        // lastModified.
        for (String pattern : new String[]{"yyyy_MMdd_HHmmss", "yyyyMMddHHmmss"}) {
            try {
                if (n.length() >= pattern.length()) {
                    SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
                    fmt.setLenient(false);
                    return fmt.parse(n.substring(0, pattern.length())).getTime();
                }
            } catch (ParseException ignored) {
            }
        }
        return f.lastModified();
    }

    /** The card file of an A:\ path. */
    private File file(String cameraPath) {
        // "A:\VIDEO\x.MOV" maps to <root>/VIDEO/x.MOV.
        return new File(root, cameraPath.replace("A:", "").replace('\\', '/'));
    }

    /** Moves the file (and its LO/HI twin) into an RO folder beside it; returns the new A:\ path. */
    private String lock(String cameraPath) throws IOException {
        File f = file(cameraPath);
        File ro = new File(f.getParentFile(), "RO");
        ro.mkdirs();
        // The three names cover the file and its twin either way. A name that repeats was already
        // moved, so exists() skips it, and a non-MOV file moves once.
        for (String name : new String[]{f.getName(), f.getName().replace("HI.MOV", "LO.MOV"), f.getName().replace("LO.MOV", "HI.MOV")}) {
            File twin = new File(f.getParentFile(), name);
            if (twin.exists()) {
                Files.move(twin.toPath(), new File(ro, name).toPath());
            }
        }
        int cut = cameraPath.lastIndexOf('\\');
        // "A:\VIDEO\x.MOV" becomes "A:\VIDEO\RO\x.MOV".
        return cameraPath.substring(0, cut) + "\\RO" + cameraPath.substring(cut);
    }

    /**
     * Deletes files only. The folders stay, so main will not seed the card again.
     */
    private String format() {
        List<File> all = new ArrayList<>();
        collect(root, all);
        for (File f : all) {
            f.delete();
        }
        return "0";
    }

    private void takePhoto() throws IOException {
        File photo = new File(root, "PHOTO");
        photo.mkdirs();
        // The command count at this point includes this 1001, so two photos taken in the same
        // second get different names, e.g. 2024_0502_101500_7.JPG.
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(new Date()) + "_" + (commands.size() % 1000) + ".JPG";
        Files.write(new File(photo, name).toPath(), jpeg(640, 360, Color.GREEN));
    }

    static byte[] jpeg(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------- SOCKS5 front and port 3333 ----------

    private void acceptSocks() {
        while (!socks.isClosed()) {
            try {
                Socket s = socks.accept();
                pool.execute(() -> socks(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void socks(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // The SOCKS5 greeting's version and offered methods are read and ignored. The answer
            // always picks "no authentication".
            in.readUnsignedByte();
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            // Skips the request's version, command and reserved bytes, so any command is treated
            // as CONNECT.
            in.readFully(new byte[3]);
            int type = in.readUnsignedByte();
            String host;
            if (type == 1) {
                byte[] a = new byte[4];
                in.readFully(a);
                host = InetAddress.getByAddress(a).getHostAddress();
            } else {
                byte[] a = new byte[type == 3 ? in.readUnsignedByte() : 16];
                in.readFully(a);
                host = type == 3 ? new String(a, StandardCharsets.US_ASCII) : "ipv6";
            }
            int port = in.readUnsignedShort();
            boolean camera = HOST.equals(host) && port == STATUS_PORT;
            // Ten bytes: version, reply 0 (success) or 5 (refused), reserved, IPv4 type, then a
            // zero address and port.
            out.write(new byte[]{5, (byte) (camera ? 0 : 5), 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            if (!camera) {
                commands.add("refused " + host + ":" + port);
                s.close();
                return;
            }
            // From here this socket itself plays the camera's port 3333 connection.
            statusClients.add(s);
            readHeartbeats(s.getInputStream());
        } catch (IOException ignored) {
        } finally {
            statusClients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readHeartbeats(InputStream in) throws IOException {
        byte[] buf = new byte[64];
        StringBuilder sb = new StringBuilder();
        // Ends at end of stream (-1). A 64-byte buffer never reads 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            sb.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
            // Text is kept across reads, so a heartbeat split between two reads still counts.
            // Everything up to each match, plus its 13 chars, is then dropped.
            for (int at; (at = sb.indexOf("send SocketHB")) >= 0; ) {
                heartbeats++;
                sb.delete(0, at + 13);
            }
        }
    }
}

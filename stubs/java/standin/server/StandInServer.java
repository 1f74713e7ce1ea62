/*
 * Stand-in of the hospital's ECG web service (SOAP 1.1 at /electronical/services/soap/ecg) and of
 * the version service (version/sync/check.json), both served by one program on 127.0.0.1:
 *   java standin.server.StandInServer <soapPort> <versionPort>
 * or in-process with StandInServer.start(soapPort, versionPort) (0 = any free port).
 * The remote hospital's doctor is stood in for by one admin request on the SOAP port:
 *   POST /admin/diagnose?id=<case id>&diagnosis=<text>
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The data file, relative to the working directory (the project folder). */
    public static final String DEFAULT_DATA_FILE = "stubs/data/standin-data.json";
    public static final String SOAP_PATH = "/electronical/services/soap/ecg";
    public static final String ADMIN_DIAGNOSE_PATH = "/admin/diagnose";

    /** Feedback stored by the addAdvice operation. */
    public static final class Advice {
        public final String adviceType;
        public final String adviceTitle;
        public final String content;
        public final String mobile;
        public final String userId;
        public final Date time;

        Advice(String adviceType, String adviceTitle, String content, String mobile, String userId, Date time) {
            this.adviceType = adviceType;
            this.adviceTitle = adviceTitle;
            this.content = content;
            this.mobile = mobile;
            this.userId = userId;
            this.time = time;
        }
    }

    private final EcgService ecg;
    private final VersionService version;
    private final HttpServer soapServer;
    private final HttpServer versionServer;
    private final ExecutorService executor;

    private StandInServer(StandInData data, int soapPort, int versionPort) throws IOException {
        ecg = new EcgService(data);
        version = new VersionService(data);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        soapServer = HttpServer.create(new InetSocketAddress(loopback, soapPort), 0);
        soapServer.createContext("/", this::handleSoapPort);
        soapServer.setExecutor(executor);
        versionServer = HttpServer.create(new InetSocketAddress(loopback, versionPort), 0);
        versionServer.createContext("/", this::handleVersionPort);
        versionServer.setExecutor(executor);
        soapServer.start();
        versionServer.start();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StandInServer <soapPort> <versionPort>");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        System.out.println("ECG web service stand-in: http://" + host + ":" + server.soapPort() + SOAP_PATH + "?wsdl");
        System.out.println("version service stand-in: http://" + host + ":" + server.versionPort() + "/");
        System.out.println("diagnose a case: POST http://" + host + ":" + server.soapPort() + ADMIN_DIAGNOSE_PATH + "?id=<case id>&diagnosis=<text>");
        Thread.currentThread().join();
    }

    /** Starts both services with the default data file; a port of 0 picks a free port. */
    public static StandInServer start(int soapPort, int versionPort) throws IOException {
        return start(soapPort, versionPort, new File(DEFAULT_DATA_FILE));
    }

    public static StandInServer start(int soapPort, int versionPort, File dataFile) throws IOException {
        return new StandInServer(StandInData.load(dataFile), soapPort, versionPort);
    }

    public void stop() {
        soapServer.stop(0);
        versionServer.stop(0);
        executor.shutdownNow();
    }

    public int soapPort() {
        return soapServer.getAddress().getPort();
    }

    public int versionPort() {
        return versionServer.getAddress().getPort();
    }

    /** The admin action: the case becomes diagnosed with a report PDF; false for an unknown id. */
    public boolean diagnose(String caseId, String diagnosis) {
        return ecg.diagnose(caseId, diagnosis);
    }

    /** The last verification code "sent" to the mobile, or null. */
    public static String lastCode(String mobile) {
        return EcgService.LAST_CODES.get(mobile);
    }

    /** Feedback received, oldest first. */
    public List<Advice> advices() {
        return ecg.advices();
    }

    /** Ids of the uploaded cases, oldest first. */
    public List<String> caseIds() {
        return ecg.caseIds();
    }

    /** The file uploaded with the case (the zip the app sent), or null. */
    public byte[] uploadedFile(String caseId) {
        return ecg.uploadedFile(caseId);
    }

    // ------------------------------------------------------------------ HTTP

    private void handleSoapPort(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            byte[] body = readAll(exchange.getRequestBody());
            if (post && SOAP_PATH.equals(path)) {
                EcgService.Reply reply;
                SoapMessage message = null;
                try {
                    message = SoapMessage.parse(new ByteArrayInputStream(body));
                } catch (Exception e) {
                    reply = new EcgService.Reply(500, SoapMessage.fault("Client", "Bad SOAP request: " + e.getMessage()));
                    send(exchange, reply.status, "text/xml; charset=utf-8", reply.body);
                    return;
                }
                try {
                    reply = ecg.handle(message);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = new EcgService.Reply(500, SoapMessage.fault("Server", String.valueOf(e)));
                }
                send(exchange, reply.status, "text/xml; charset=utf-8", reply.body);
            } else if (post && ADMIN_DIAGNOSE_PATH.equals(path)) {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                String id = params.get("id");
                if (id == null) {
                    sendText(exchange, 400, "missing id\n");
                } else if (ecg.diagnose(id, params.get("diagnosis"))) {
                    sendText(exchange, 200, "case " + id + " diagnosed\n");
                } else {
                    sendText(exchange, 404, "no case " + id + "\n");
                }
            } else {
                sendText(exchange, 404, "not found\n");
            }
        } finally {
            exchange.close();
        }
    }

    private void handleVersionPort(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            int check = path.endsWith("/" + VersionService.CHECK_PATH) ? path.length() - VersionService.CHECK_PATH.length() : -1;
            int download = path.indexOf("/" + VersionService.DOWNLOAD_PATH);
            if ("POST".equals(method) && check >= 0) {
                Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = InetAddress.getLoopbackAddress().getHostAddress() + ":" + versionPort();
                }
                String baseUrl = "http://" + host + path.substring(0, check);
                String json = version.check(params.get("versionNumber"), params.get("laboratory"), baseUrl);
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && download >= 0) {
                byte[] apk = version.apk(path.substring(download + 1 + VersionService.DOWNLOAD_PATH.length()));
                if (apk == null) {
                    sendText(exchange, 404, "not found\n");
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                }
            } else {
                sendText(exchange, 404, "not found\n");
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

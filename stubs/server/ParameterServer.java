/*
 * Stand-in for the app maker's parameter server (POST /api.php), which cannot be reached. A small
 * server on the JDK's HttpServer, bound to loopback only: it checks the request's sig against its
 * data (HttpHelper.prefixSign) and answers with the config JSON file it was given, read anew for
 * each request, as {"status":{"millisecond","encrypt","country_code"},"data":...}; with encrypt 1
 * the data is AES-encrypted by the app's own SecurityUtils.
 *
 * java -cp <classes> server.ParameterServer <port> <config.json> [encrypt 0|1] [country code]
 */
package server;

import color.notes.note.pad.book.reminder.app.general.http.HttpHelper;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ParameterServer {

    public static HttpServer start(int port, final File configFile, final boolean encrypt,
                                   final String countryCode) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String body;
                try {
                    Map<String, String> form = readForm(exchange.getRequestBody());
                    String data = form.get("data");
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        code = 405;
                        body = "POST only";
                    } else if (data == null || !HttpHelper.prefixSign(data).equals(form.get("sig"))) {
                        code = 403;
                        body = "bad sig";
                    } else {
                        body = answer(configFile, encrypt, countryCode);
                    }
                } catch (Exception e) {
                    code = 500;
                    body = String.valueOf(e);
                }
                System.err.println("ParameterServer: " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI() + " -> " + code);
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type",
                        code == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String answer(File configFile, boolean encrypt, String countryCode) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
        JSONObject status = new JSONObject();
        status.put("millisecond", System.currentTimeMillis());
        status.put("encrypt", encrypt ? 1 : 0);
        status.put("country_code", countryCode);
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("data", encrypt ? SecurityUtils.encrypt(config.toString()) : config);
        return answer.toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ParameterServer <port> <config.json> [encrypt 0|1] [country code]");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 && "1".equals(args[2]), args.length > 3 ? args[3] : "");
        System.out.println("ParameterServer: http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
    }
}

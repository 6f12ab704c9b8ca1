// Stand-in for the more-apps server that SplashActivity POSTs to (https://apps.example/moreapps/
// list.php), which can't be had here. Plain Java, serving this machine only (loopback):
//     java stubs/moreapps/MoreAppsServer.java <port> <catalogue file>
// Any request is answered with {"FontView":[{"name","logo","package","image"}, ...]}, one entry per
// line of the catalogue, read again on every request. A catalogue line is the app's name, logo URL,
// package and image URL, separated by tabs; blank lines are skipped.
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MoreAppsServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("more apps: http://localhost:" + server.getAddress().getPort() + "/moreapps/list.php");
    }

    public static HttpServer start(int port, final File catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder json = new StringBuilder();
                for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    String[] fields = line.split("\t", -1);
                    json.append(json.length() == 0 ? "" : ",")
                            .append("{\"name\":").append(quote(fields[0]))
                            .append(",\"logo\":").append(quote(fields[1]))
                            .append(",\"package\":").append(quote(fields[2]))
                            .append(",\"image\":").append(quote(fields[3])).append("}");
                }
                byte[] body = ("{\"FontView\":[" + json + "]}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

// A stand-in for the IM server, not the real one: on loopback, it answers GET /users/<uid> and
// GET /groups/<gid> from stubs/im-data.json, and 404 for what that file doesn't hold.
package imserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ImServerStub {
    // starts it on a free port and points the client's im.server property at it
    public static HttpServer start() throws IOException {
        final JsonObject data = JsonParser.parseReader(
                new InputStreamReader(new FileInputStream("stubs/im-data.json"), "UTF-8")).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] path = exchange.getRequestURI().getPath().split("/");
                JsonElement found = path.length == 3 && data.has(path[1])
                        ? data.getAsJsonObject(path[1]).get(path[2]) : null;
                byte[] body = (null == found ? "not found" : found.toString()).getBytes("UTF-8");
                exchange.sendResponseHeaders(null == found ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("im.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}

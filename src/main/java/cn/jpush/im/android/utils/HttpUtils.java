/*
 * Minimal blocking GET helper: the base URL comes from a system property, and the whole response
 * body is appended to the caller's builder.
 */
package cn.jpush.im.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {
    // GET on the IM server named by the property im.server: the HTTP status, or -1 when none came
    public static int get(String path, StringBuilder body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("im.server") + path).openConnection();
            int code = conn.getResponseCode();
            // Non-200 replies are read from the error stream, so their body still reaches the
            // caller.
            InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
            // The \A delimiter makes next() return the whole stream at once.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            body.append(scanner.hasNext() ? scanner.next() : "");
            scanner.close();
            return code;
        } catch (IOException e) {
            // On an I/O failure, the exception text becomes the body.
            body.append(e.toString());
            return -1;
        }
    }
}

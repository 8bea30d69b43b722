/*
 * Part of the stand-in for the online Go server (see StandinServer): the web host's banner
 * requests. /servlet/adId/... answers an int id and a UTF image URL; the image is a blank
 * 468x60 PNG served from /banner.png.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class WebStandin {
    /** Serves on the port (0 = any) and returns the port. */
    public static int start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        final int bound = http.getAddress().getPort();
        http.createContext("/servlet/adId/", ex -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(1);
            d.writeUTF("http://localhost:" + bound + "/banner.png");
            reply(ex, "application/octet-stream", b.toByteArray());
        });
        http.createContext("/banner.png", ex -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(468, 60, BufferedImage.TYPE_INT_RGB), "png", b);
            reply(ex, "image/png", b.toByteArray());
        });
        http.start();
        return bound;
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}

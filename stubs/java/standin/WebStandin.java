/*
 * Part of the stand-in for the online Go server (see StandinServer): the web host's banner
 * requests. /servlet/adId/... answers an int id and a UTF image URL in an object stream (as the
 * login dialog reads it); the image is a blank 468x60 PNG served from /banner.png. A plain socket
 * serves them: the program's placeholder messages put '[' and ']' into the request path, which
 * the JDK's HttpServer refuses before any handler sees it.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

public class WebStandin {
    /** Serves on the port (0 = any) in the background and returns the port. */
    public static int start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port);
        final int bound = server.getLocalPort();
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    serve(s, bound);
                } catch (IOException e) {
                    // A broken request: on to the next one.
                }
            }
        }, "web stand-in");
        t.setDaemon(true);
        t.start();
        return bound;
    }

    /** One request: the request line names the path; the headers are read and passed over. */
    private static void serve(Socket s, int port) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine())
            ;
        String path = request.length > 1 ? request[1] : "";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (path.startsWith("/servlet/adId/")) {
            ObjectOutputStream d = new ObjectOutputStream(b);
            d.writeInt(1);
            d.writeUTF("http://localhost:" + port + "/banner.png");
            d.flush();
            reply(s, "200 OK", "application/octet-stream", b.toByteArray());
        } else if (path.equals("/banner.png")) {
            ImageIO.write(new BufferedImage(468, 60, BufferedImage.TYPE_INT_RGB), "png", b);
            reply(s, "200 OK", "image/png", b.toByteArray());
        } else {
            reply(s, "404 Not Found", "text/plain", new byte[0]);
        }
    }

    private static void reply(Socket s, String status, String type, byte[] body) throws IOException {
        OutputStream os = s.getOutputStream();
        os.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        os.write(body);
        os.flush();
    }
}

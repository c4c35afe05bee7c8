// Stand-in for the video-ad server that ADGPlayer.loadURL fetches from: serves on this machine a VAST
// document (/vast) whose media file (/media.mp4) and click-through (/click) point back at itself.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {

    /** A placeholder media file: only an MP4 'ftyp' box, no frames. */
    static final byte[] MEDIA = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};

    /** The VAST document whose links start with base, e.g. "http://127.0.0.1:18080". */
    public static String vast(String base) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>ad</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:05</Duration>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "/click]]></ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + "<![CDATA[" + base + "/media.mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>\n";
    }

    /** Starts on 127.0.0.1 at port (0 = a free one); the bound port is server.getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type;
            if (path.equals("/vast")) {
                body = vast(base).getBytes(StandardCharsets.UTF_8);
                type = "application/xml";
            } else if (path.equals("/media.mp4")) {
                body = MEDIA;
                type = "video/mp4";
            } else if (path.equals("/click")) {
                body = "<html><body>advertiser page</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            System.out.println("AdServer: " + exchange.getRequestMethod() + " " + path);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("AdServer on http://127.0.0.1:" + server.getAddress().getPort() + "/vast");
    }
}

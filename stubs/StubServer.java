/*
 * Stand-in for the study's outside servers, which can't be reached here: media.example (the
 * program parts and ads that VideoPlayerActivity streams) and studies.example (the control file
 * that GetRotationActivity fetches). A plain JDK HttpServer on 127.0.0.1 that serves the files
 * under stubs/files at the same paths as the real URLs. The clips are placeholders of one solid
 * colour each, made with ffmpeg:
 *     ffmpeg -f lavfi -i color=c=<colour>:s=160x90:r=1:d=<seconds> -c:v libx264 -pix_fmt yuv420p -movflags +faststart <name>.mp4
 * The tests start it; by hand, from the project root:
 *     java stubs/StubServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class StubServer {

    private StubServer() {
    }

    /** Serves stubs/files (relative to the working directory) on 127.0.0.1; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        Path root = Paths.get("stubs", "files").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving stubs/files on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

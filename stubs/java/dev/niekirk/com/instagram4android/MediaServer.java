// Stand-in for Instagram's media servers (not reachable here): serves the files of the directory
// instagram.media (default stubs/world) over HTTP on this machine's loopback address, on the port
// instagram.media.port (default: any free one), so that pictures load and downloads can be queued
// from http URLs as they would be from the real servers.
package dev.niekirk.com.instagram4android;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class MediaServer {
    private static HttpServer server;

    /** The http URL of a media file name, starting the server on first use. */
    public static synchronized String url(String name) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                        Integer.getInteger("instagram.media.port", 0)), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", exchange -> {
                File media = new File(System.getProperty("instagram.media", "stubs/world"));
                File file = new File(media, new File(exchange.getRequestURI().getPath()).getName());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                // Every file is sent as image/png, even a video, unlike Instagram's servers, which
                // label each file with its own type.
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + name;
    }
}

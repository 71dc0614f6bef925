/*
 * Stand-in: the app's outside servers (the weather server, the side bar server and the APK server)
 * as one small HTTP server on this machine. It answers from its own data files under a root folder
 * (stubs/data): the request's path names the file; what it lacks answers 404. Starting it sets the
 * system property that points the app's server addresses at it (util.ServerAddress).
 * A POST is answered the same way; where its path is a folder (the side bar detail), the file in it
 * named by the JSON request's apkId: <folder>/<apkId>.json.
 */
package com.eltelin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer
{
    /** The system property that util.ServerAddress reads. */
    public static final String PROPERTY = "lockmarket.server";

    private static final Pattern APK_ID = Pattern.compile("\"apkId\"\\s*:\\s*(\\d+)");

    private final HttpServer server;
    private final Path root;

    private StandInServer(Path root) throws IOException
    {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port and points the app's addresses at it. */
    public static StandInServer start(Path root) throws IOException
    {
        StandInServer s = new StandInServer(root);
        s.server.start();
        System.setProperty(PROPERTY, s.address());
        return s;
    }

    public String address()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        byte[] request = exchange.getRequestBody().readAllBytes();
        Matcher apkId = APK_ID.matcher(new String(request, StandardCharsets.UTF_8));
        if ("POST".equals(exchange.getRequestMethod()) && Files.isDirectory(file) && apkId.find())
        {
            file = file.resolve(apkId.group(1) + ".json");
        }
        byte[] body = null;
        if (file.startsWith(root) && Files.isRegularFile(file))
        {
            body = Files.readAllBytes(file);
        }
        if (body == null)
        {
            exchange.sendResponseHeaders(404, -1);
        }
        else
        {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        exchange.close();
    }
}

package com.valnefen.depression;

import java.net.BindException;

import app.request.BatchRequest;
import server.Main;

/**
 * Starts the server stand-in once in this JVM on the port of AppUrls' setting, or on a free port when
 * another run holds that one, and points the app's requests at it.
 */
public final class TestServer {
    private static Main server;

    public static synchronized Main start() throws Exception {
        if (server == null) {
            try {
                server = Main.start(Integer.getInteger("server.port", 18080));
            } catch (BindException e) {
                server = Main.start(0);
            }
        }
        BatchRequest.baseUrl = "http://127.0.0.1:" + server.port();
        return server;
    }
}

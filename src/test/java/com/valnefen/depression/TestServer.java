package com.valnefen.depression;

import server.Main;

/** Starts the server stand-in once in this JVM, on the port that AppUrls' setting names. */
public final class TestServer {
    private static Main server;

    public static synchronized Main start() throws Exception {
        if (server == null) server = Main.start(Integer.getInteger("server.port", 18080));
        return server;
    }
}

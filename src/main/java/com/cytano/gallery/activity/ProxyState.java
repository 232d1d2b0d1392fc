package com.cytano.gallery.activity;

import adblock.ProxyPortProvider;
import dallevan.Dallevan;

/** The local SOCKS proxy (the Go dallevan server) the feedback page goes through; started on first use. */
public final class ProxyState {
    public static final ProxyState INSTANCE = new ProxyState();
    private int port;

    private ProxyState() {
    }

    public synchronized int getPort() {
        if (port <= 0) {
            long p = ProxyPortProvider.INSTANCE.port();
            Dallevan.startSocks(p);
            port = (int) p;
        }
        return port;
    }
}

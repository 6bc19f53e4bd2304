/*
 * Runs a local proxy on a loopback port. start() records the target host and cache context and
 * cancels the live connections. On its first call it also opens the server socket and a background
 * thread that accepts sockets. Each accepted socket becomes an HTTPProxyConnection, built from the
 * host and context current at that moment and kept in a list until it reports closing through
 * onConnectionClosed. The instance lock guards the list and the host and context fields, which
 * start, the accept thread and the close callback all share. getLocalPort needs start to have
 * opened the socket first.
 */
package com.braririx.data.proxy;

import com.braririx.data.cache.Cache;
import com.braririx.data.cache.ICacheContext;
import com.braririx.debug.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Local HTTP server the media player streams through. It listens on a free port of localhost and
 * hands every accepted socket to an HTTPProxyConnection, which forwards the request to the host
 * given to start() and caches the content under the given cache context.
 */
public class HTTPProxyServer implements HTTPProxyConnection.IProxyConnectionCallback {

    private Cache cache;
    private ServerSocket serverSocket;
    private String host;
    private ICacheContext cacheContext;
    private List<HTTPProxyConnection> connections = new ArrayList<HTTPProxyConnection>();

    public HTTPProxyServer(Cache cache) {
        this.cache = cache;
    }

    /**
     * Sets the host and cache context for the connections accepted from now on. The server socket
     * is opened on the first call and kept afterwards. Connections still open for the previous
     * media are cancelled.
     */
    public synchronized void start(String host, ICacheContext cacheContext) throws IOException {
        this.host = host;
        this.cacheContext = cacheContext;

        // cancel() calls back onConnectionClosed, which removes from the list: iterate a copy
        for (HTTPProxyConnection connection : new ArrayList<HTTPProxyConnection>(connections)) {
            connection.cancel();
        }

        if (serverSocket == null) {
            // Port 0 lets the system pick a free port, which getLocalPort reads back; a backlog of
            // 0 means the platform default.
            serverSocket = new ServerSocket(0, 0, InetAddress.getByName("localhost"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptConnections();
                }
            }).start();
        }
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public synchronized void onConnectionClosed(HTTPProxyConnection connection) {
        connections.remove(connection);
    }

    private void acceptConnections() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                HTTPProxyConnection connection;
                // Building and registering the connection under the lock keeps host and context
                // from changing mid-build, and lets a concurrent start() find the new connection
                // and cancel it.
                synchronized (this) {
                    connection = new HTTPProxyConnection(socket, host, cache, cacheContext);
                    connection.setCallback(this);
                    connections.add(connection);
                }
                // Called outside the lock, so the accept thread does not hold it while the
                // connection starts.
                connection.start();
            }
        } catch (IOException e) {
            // Any accept failure ends this loop and its thread; serverSocket stays set, so later
            // start() calls open no new socket.
            Log.e(this, e);
        }
    }

}

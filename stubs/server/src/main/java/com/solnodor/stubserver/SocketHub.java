// Part of the stand-in server for the app's Socket.IO server: netty-socketio (Socket.IO protocol 2,
// Engine.IO 3, as spoken by io.socket:socket.io-client 1.0.0) with one namespace per travel.
package com.solnodor.stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.Map;

final class SocketHub {
    private final SocketIOServer server;
    private final int port;

    SocketHub(int port) {
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        configuration.setSocketConfig(socketConfig);
        this.server = new SocketIOServer(configuration);
        this.port = port;
        logConnections(server.getNamespace(""));
        server.start();
    }

    int port() {
        return port;
    }

    /** Makes "/name" reachable; call before a client may connect to it. */
    synchronized void addNamespace(String name) {
        if (server.getNamespace(name) == null) {
            logConnections(server.addNamespace(name));
        }
    }

    /** Sends the event to every client connected to the namespace (none connected: dropped). */
    void emit(String namespace, String event, Map<String, Object> payload) {
        SocketIONamespace ns = server.getNamespace(namespace);
        int clients = ns == null ? 0 : ns.getAllClients().size();
        System.out.println("socket emit " + namespace + " " + event + " to " + clients + " client(s)");
        if (ns != null) {
            ns.getBroadcastOperations().sendEvent(event, payload);
        }
    }

    void stop() {
        server.stop();
    }

    private static void logConnections(final SocketIONamespace ns) {
        final String name = ns.getName().isEmpty() ? "/" : ns.getName();
        ns.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                System.out.println("socket connect " + name + " " + client.getSessionId());
            }
        });
        ns.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                System.out.println("socket disconnect " + name + " " + client.getSessionId());
            }
        });
    }
}

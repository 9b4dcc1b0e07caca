package com.solnodor.app

import com.solnodor.stubserver.StubServer
import org.robolectric.RobolectricTestRunner

/**
 * Runs Robolectric tests against the stub server, started once for the whole run outside the
 * Robolectric sandbox; the app is pointed at it through its server-address settings.
 */
class ServerTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        init {
            val server = StubServer.start(0, 0)
            System.setProperty("arre.api.url", server.apiUrl())
            System.setProperty("arre.maps.url", server.mapsUrl())
            System.setProperty("arre.socket.url", server.socketUrl())
        }
    }
}

/*
 * Names the two socket events that carry trip updates and trip info updates.
 */
package com.solnodor.app.domain.socket

object SocketEvent {
    const val ON_EVENT_TRAVEL_INFO_UPDATE = "travel/info/update"
    const val ON_EVENT_TRAVEL_UPDATE = "travel/update"
}

/*
 * Subclasses the socket.io client Socket without adding behaviour, so it differs from Socket only
 * by type.
 */
package com.solnodor.app.domain.socket

import io.socket.client.Manager
import io.socket.client.Socket

class ReceiveSocket : Socket {
    constructor(io: Manager, nsp: String, opts: Manager.Options?) : super(io, nsp, opts)
}

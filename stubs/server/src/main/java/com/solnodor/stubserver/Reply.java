// Part of the stand-in server for the app's backend, the Directions API and the Socket.IO server:
// one HTTP answer (status code and a body that is written out as JSON).
package com.solnodor.stubserver;

final class Reply {
    final int status;
    final Object body;

    Reply(int status, Object body) {
        this.status = status;
        this.body = body;
    }

    static Reply ok(Object body) {
        return new Reply(200, body);
    }

    static Reply of(int status, Object body) {
        return new Reply(status, body);
    }
}

// Stand-in for the Facebook SDK's com.facebook.GraphResponse: passed along with a Graph answer;
// the app reads nothing from it, so it is empty.
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}

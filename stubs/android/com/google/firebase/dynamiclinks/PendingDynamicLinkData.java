// Stand-in for Firebase's com.google.firebase.dynamiclinks.PendingDynamicLinkData: the link the
// app was opened with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}

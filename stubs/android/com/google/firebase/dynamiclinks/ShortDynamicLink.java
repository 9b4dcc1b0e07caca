// Stand-in for Firebase's com.google.firebase.dynamiclinks.ShortDynamicLink: the shareable link
// built by DynamicLink.Builder.buildShortDynamicLink and its preview link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();
}

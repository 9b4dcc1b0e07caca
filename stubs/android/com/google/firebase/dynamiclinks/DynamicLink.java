// Stand-in for Firebase's com.google.firebase.dynamiclinks.DynamicLink: holds the Builder the app
// uses. No link service runs here, so the "short" link is the long form
// <domainUriPrefix>/?link=<encoded link>[&apn=<package>] and the preview adds &d=1.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Uri getLink() {
            return link;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public String getDomainUriPrefix() {
            return domainUriPrefix;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** Fails with IllegalArgumentException when the link or the domain prefix is missing. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null) {
                return Tasks.forException(new IllegalArgumentException("link is not set"));
            }
            if (domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                return Tasks.forException(
                        new IllegalArgumentException("domainUriPrefix is not set"));
            }
            String prefix = domainUriPrefix;
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            StringBuilder longLink = new StringBuilder(prefix)
                    .append("/?link=").append(encode(link.toString()));
            if (androidParameters != null && androidParameters.packageName != null) {
                longLink.append("&apn=").append(encode(androidParameters.packageName));
            }
            final Uri shortLink = Uri.parse(longLink.toString());
            final Uri previewLink = Uri.parse(longLink.append("&d=1").toString());
            ShortDynamicLink result = new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            };
            return Tasks.forResult(result);
        }

        private static String encode(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** No package: the built link carries no apn parameter. */
            public Builder() {
                // Firebase's no-argument builder fills in the calling app's package name, but this
                // stub passes null instead.
                this(null);
            }

            /** The Android package the link should open. */
            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}

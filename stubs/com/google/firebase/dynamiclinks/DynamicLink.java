// Stand-in for the Firebase Dynamic Links link description and its builders, for running the app here.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters android;
        private SocialMetaTagParameters social;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            android = parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            social = parameters;
            return this;
        }

        /**
         * Completes on the main thread after the caller returns. The short link is the prefix
         * with the content's link as "link" (":" and "/" left as they are, so the link can be
         * read in the text); the preview link carries every part given, and "d=1".
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            // The real client sends the parts to the Dynamic Links service and gets back a
            // generated short path on the prefix. This stub makes no network call: it builds the
            // link here as the prefix with the content link in a "link" query parameter, so the
            // result holds the full link rather than a short one.
            final Uri shortLink = link == null || domainUriPrefix == null ? null
                    : Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/?link="
                    + Uri.encode(link.toString(), ":/"));
            // The real preview link is the short link with only "d=1" added. Here the preview also
            // carries the apn, afl, st, sd and si parameters that were given, ahead of "d=1".
            Uri.Builder preview = shortLink == null ? null : shortLink.buildUpon();
            if (preview != null && android != null) {
                preview.appendQueryParameter("apn", android.packageName);
                if (android.fallbackUrl != null) {
                    preview.appendQueryParameter("afl", android.fallbackUrl.toString());
                }
            }
            if (preview != null && social != null) {
                append(preview, "st", social.title);
                append(preview, "sd", social.description);
                append(preview, "si", social.imageUrl == null ? null : social.imageUrl.toString());
            }
            final Uri previewLink = preview == null ? null : preview.appendQueryParameter("d", "1").build();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (shortLink == null) {
                        source.setException(new IllegalArgumentException("A link and a domain URI prefix are needed"));
                    } else {
                        source.setResult(new ShortDynamicLink(shortLink, previewLink));
                    }
                }
            });
            return source.getTask();
        }

        private static void append(Uri.Builder builder, String key, String value) {
            if (value != null) {
                builder.appendQueryParameter(key, value);
            }
        }
    }

    public static class AndroidParameters {
        final String packageName;
        Uri fallbackUrl;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final AndroidParameters parameters;

            public Builder(String packageName) {
                parameters = new AndroidParameters(packageName);
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                parameters.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return parameters;
            }
        }
    }

    public static class SocialMetaTagParameters {
        String title;
        String description;
        Uri imageUrl;

        public static class Builder {
            private final SocialMetaTagParameters parameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                parameters.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                parameters.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return parameters;
            }
        }
    }
}

// Stand-in for Twitter Kit's TweetComposer (not served here): Builder makes the share intent GameKitShareActivity
// starts: ACTION_SEND with the text and link (and the image, read permission granted) for the Twitter app when it is
// installed, else the web composer's address (twitter.com/intent/tweet) with the text and link.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text = "";
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            String all = url == null ? text : text.isEmpty() ? url.toString() : text + " " + url;
            Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                    .putExtra(Intent.EXTRA_TEXT, all).setType(image == null ? "text/plain" : "image/*");
            if (image != null) send.putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (send.resolveActivity(context.getPackageManager()) != null) return send;
            Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", text);
            if (url != null) web.appendQueryParameter("url", url.toString());
            return new Intent(Intent.ACTION_VIEW, web.build());
        }
    }
}

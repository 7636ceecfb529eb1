/*
 * Owns a lazily built Picasso instance with a disk-cached OkHttp downloader, and the request
 * builder the image helpers use; with no network, requests are limited to cached data. fadeInImage
 * sets a placeholder background and accessibility text before loading. shutdown releases the
 * instance, and the next getPicasso call builds a fresh one.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.eldelor.android.R;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public abstract class BaseAnimUtils {

    private static final String CACHE_DIR_PICASSO = "picasso";
    private Picasso picasso; // Created lazily in getPicasso

    public void fadeInImage(Context context, ImageView imageView, String imagePath, int placeholderRes, boolean doCenterCrop) {
        // An existing background is kept; the placeholder is applied only when none is set.
        if (imageView.getBackground() == null) {
            imageView.setBackgroundResource(placeholderRes);
        }
        fadeInImage(context, imageView, imagePath, doCenterCrop);
    }

    public void fadeInImage(Context context,  ImageView imageView, String imagePath, boolean doCenterCrop) {
        // An empty path gets the no-image description; a non-empty path clears it.
        imageView.setContentDescription(TextUtils.isEmpty(imagePath) 
            ? context.getString(R.string.no_image_content_description) 
            : null);

        if (!TextUtils.isEmpty(imagePath)) {
            RequestCreator creator = create(context, imagePath);
            if (doCenterCrop) {
                // fit defers the request until the view is measured and resizes the image to its
                // bounds, which centerCrop needs.
                creator.fit().centerCrop();
            }
            creator.into(imageView);
        }
    }

    Picasso getPicasso(Context context) {
        // Built on first use in the application cache directory; later calls reuse it whatever
        // context they pass.
        if (picasso == null) {
            // 50 MB disk cache
            picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
                    .cache(new Cache(new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_PICASSO), 52428800L))
                    .build()))
                .build();
        }
        return picasso;
    }

    RequestCreator create(Context context, String url) {
        RequestCreator creator = getPicasso(context).load(url);
        // The OFFLINE policy makes Picasso serve the URL only from cache, so the load fails if it
        // is not cached.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            creator = creator.networkPolicy(NetworkPolicy.OFFLINE);
        }
        return creator;
    }

    public void shutdown() {
        if (picasso != null) {
            picasso.shutdown();
            // Clearing the field lets getPicasso rebuild the instance after shutdown.
            picasso = null;
        }
    }
}

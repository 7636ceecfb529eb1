/*
 * Supplies drawables for images in HTML text shown in a TextView. getDrawable returns an empty
 * placeholder at once and starts a background task that loads the image through one shared Picasso
 * instance. When the bitmap arrives, the task places it inside the placeholder and scales it to
 * the TextView's width, keeping the image's aspect ratio. It then resets the text so the view lays
 * out the new size. Relative sources are first turned into absolute URLs.
 */
package com.dormefen.android.apps.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.dormefen.android.apps.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ImageGetter implements Html.ImageGetter {

    final Context mContext;
    final TextView mTextView;

    public ImageGetter(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable(final String source) {
        final URLDrawable drawable;
        // Without a context nothing can be loaded, so null is returned and no task starts.
        if (mContext == null) {
            drawable = null;
        } else {
            // Starts with no bitmap, so it draws nothing until the task fills in its inner
            // drawable.
            drawable = new URLDrawable(mContext.getResources(), null);

            Uri uri = Uri.parse(source);
            if (uri.isRelative()) {
                uri = Uri.parse(AppUtils.getAbsoluteUrl(source));
            }

            new ImageGetterAsyncTask(drawable).execute(uri);
        }

        return drawable;
    }

    /**
     * Its draw call forwards to the inner drawable. This lets the text keep one object while its
     * content is swapped in later.
     */
    protected class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        private Drawable drawable;

        @SuppressWarnings("deprecation") public URLDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    private class ImageGetterAsyncTask extends AsyncTask<Uri, Void, BitmapDrawable> {
        private URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected BitmapDrawable doInBackground(Uri... params) {
            final Uri source = params[0];
            Bitmap bitmap = null;
            try {
                // Picasso's get blocks, which is why it runs in doInBackground; an IOException
                // leaves the bitmap null.
                bitmap = getPicasso().load(source).get();
            } catch (IOException e) {}
            return new BitmapDrawable(mContext.getResources(), bitmap);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // A failed load yields a drawable with a null bitmap, so the placeholder stays empty
            // and the text is not touched.
            if (result.getBitmap() == null) {
                return;
            }

            urlDrawable.drawable = result;

            // Change drawable to possibly new bounds
            final int width = mTextView.getWidth();
            // Height keeps the image's aspect ratio at the TextView's width: a 400x200 image in a
            // 600-pixel-wide view gives round(600*200/400) = 300.
            final int height =
                    Math.round(1.0f * width * result.getIntrinsicHeight() / result.getIntrinsicWidth());
            urlDrawable.setBounds(0, 0, width, height);
            urlDrawable.drawable.setBounds(0, 0, width, height);
            // Invalidate your UI where drawable is drawn to reflect changes
            mTextView.invalidate();
            // Force resetting of the correct drawables
            mTextView.setText(mTextView.getText());
        }
    }

    private static Picasso sPicasso;

    protected Picasso getPicasso() {
        // One shared Picasso instance is built on first use and reused afterwards.
        synchronized (ImageGetter.class) {
            if (sPicasso == null) {
                sPicasso = new Picasso.Builder(mContext.getApplicationContext()).build();
            }
            return sPicasso;
        }
    }
}

/*
 * Renders native ads whose type id equals the one given at construction, as a list item with a
 * headline, HTML body, image and footer. createView inflates the layout and renderView fills it.
 * Each field is set from the ad's item or cleared when the item is empty, so a reused view carries
 * nothing from an earlier ad. The whole item view is clickable and reports the click with an empty
 * item name.
 */
package com.dormefen.android.apps.ui.ad;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.AnimUtils;
import com.obrolio.android.analytics.NativeAdProvider.NativeAd;

public class DeepLinkAdRenderer implements AdRenderer {

    // Ad item names
    public static final String ITEM_HEADLINE = "Headline";
    public static final String ITEM_BODY = "Body";
    public static final String ITEM_IMAGE = "Image";
    public static final String ITEM_LOGO = "Logo";
    public static final String ITEM_FOOTER = "Footer";

    private final String mTypeId;
    private final AnimUtils mAnimUtils;

    public DeepLinkAdRenderer(String typeId, AnimUtils animUtils) {
        mTypeId = typeId;
        mAnimUtils = animUtils;
    }

    @Override
    public boolean canHandle(NativeAd nativeAd) {
        // An exact string match on type id, so each instance serves one ad type.
        return nativeAd.getTypeId().equals(mTypeId);
    }

    @Override
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ad_deeplink,
                parent,
                false);
    }

    @Override
    public void renderView(View containerView, NativeAd nativeAd) {

        TextView headlineView = (TextView) containerView.findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) containerView.findViewById(R.id.ad_body);
        ImageView imageView = (ImageView) containerView.findViewById(R.id.ad_image);
        TextView footerView = (TextView) containerView.findViewById(R.id.ad_footer);

        CharSequence headline = nativeAd.getText(ITEM_HEADLINE);
        if(!TextUtils.isEmpty(headline))
            headlineView.setText(headline.toString());
        else
            headlineView.setText("");

        CharSequence body = nativeAd.getText(ITEM_BODY);

        // Only the body goes through HTML parsing; the headline and footer are set as plain
        // strings.
        if(!TextUtils.isEmpty(body))
            bodyView.setText(Html.fromHtml(body.toString()));
        else
            bodyView.setText("");

        // With no image URI the image view is emptied rather than left holding the previous ad's
        // picture.
        if(nativeAd.getImageUri(ITEM_IMAGE) != null)
            mAnimUtils.fadeInImage(containerView.getContext(),
                                    imageView,
                                    nativeAd.getImageUri(ITEM_IMAGE).toString(),
                                    R.drawable.image_placeholder, true);
        else
            imageView.setImageDrawable(null);

        CharSequence footer = nativeAd.getText(ITEM_FOOTER);

        // An empty footer clears the text view, so a reused item never shows an old footer.
        if(!TextUtils.isEmpty(footer))
            footerView.setText(footer.toString());
        else
            footerView.setText("");

        // The whole ad view reports the click
        containerView.setOnClickListener(v -> nativeAd.click(""));
    }
}

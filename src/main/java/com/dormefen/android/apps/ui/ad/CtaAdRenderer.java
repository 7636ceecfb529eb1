/*
 * Renders native ads whose type id equals the one given at construction, as a list item with a
 * headline, HTML body, image and call-to-action button. createView inflates the layout and
 * renderView fills it. Each field is either set from the ad or cleared, so a reused view keeps
 * nothing from an earlier ad. Only the button reports a click, and it names the call-to-action
 * item.
 */
package com.dormefen.android.apps.ui.ad;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.AnimUtils;
import com.obrolio.android.analytics.NativeAdProvider.NativeAd;

public class CtaAdRenderer implements AdRenderer {

    // Ad item names
    public static final String ITEM_HEADLINE = "Headline";
    public static final String ITEM_BODY = "Body";
    public static final String ITEM_IMAGE = "Image";
    public static final String ITEM_CALLTOACTION = "Calltoaction";

    private final String mTypeId;
    private final AnimUtils mAnimUtils;

    public CtaAdRenderer(String typeId, AnimUtils animUtils) {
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
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ad_cta,
                parent,
                false);
    }

    @Override
    public void renderView(View containerView, NativeAd nativeAd) {

        TextView headlineView = (TextView) containerView.findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) containerView.findViewById(R.id.ad_body);
        ImageView imageView = (ImageView) containerView.findViewById(R.id.ad_image);
        Button ctaView = (Button) containerView.findViewById(R.id.ad_cta);

        CharSequence headline = nativeAd.getText(ITEM_HEADLINE);
        if(!TextUtils.isEmpty(headline))
            headlineView.setText(headline.toString());
        else
            headlineView.setText("");

        CharSequence body = nativeAd.getText(ITEM_BODY);

        // The body is parsed as HTML, so its markup shows as styling, while the headline is set as
        // plain text.
        if(!TextUtils.isEmpty(body))
            bodyView.setText(Html.fromHtml(body.toString()));
        else
            bodyView.setText("");

        // A present image URI is faded in over a placeholder; otherwise the image is cleared so a
        // reused view drops the old picture.
        if(nativeAd.getImageUri(ITEM_IMAGE) != null)
            mAnimUtils.fadeInImage(containerView.getContext(),
                    imageView,
                    nativeAd.getImageUri(ITEM_IMAGE).toString(),
                    R.drawable.image_placeholder, true);
        else
            imageView.setImageDrawable(null);

        CharSequence callToAction = nativeAd.getText(ITEM_CALLTOACTION);

        // Without a call to action the listener is removed as well, so a reused button cannot
        // click through to a previous ad.
        if(!TextUtils.isEmpty(callToAction)) {
            ctaView.setText(callToAction);
            ctaView.setOnClickListener(v -> nativeAd.click(ITEM_CALLTOACTION));

        }
        else {
            ctaView.setText("");
            ctaView.setOnClickListener(null);
        }

    }
}

/*
 * Shows one agent in a fixed inflated layout, filled in a single pass by setContent. setContent
 * loads the agent photo as a rounded image and the company logo through AnimUtils. It also sets
 * the name, licence number and a phone number formatted by AgentInfoUtils.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IAgentInfo;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.AnimUtils;

public class AgentInfoView extends LinearLayout {
    public AgentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's children direct children here, which
        // setContent finds by ID.
        LayoutInflater.from(context).inflate(R.layout.agent_info_view, this, true);
    }

    public void setContent(IAgentInfo agentInfo, AnimUtils animUtils) {
        // The listing count is hidden every time, whatever the agent data holds.
        findViewById(R.id.tvListingCount).setVisibility(View.GONE);
        ImageView thumbnail = (ImageView) findViewById(R.id.ivThumb);
        animUtils.fadeInRoundedImage(getContext(), thumbnail, agentInfo.getPhotoUrl(),
                R.drawable.no_images_agent, R.dimen.thumbnail_height_agent, true);

        ImageView agencyLogoImageView = (ImageView) findViewById(R.id.ivAgencyLogo);
        // The logo view is hidden rather than shown with a placeholder when the agent has no logo
        // URL.
        if (!TextUtils.isEmpty(agentInfo.getCompanyLogo())) {
            agencyLogoImageView.setVisibility(View.VISIBLE);
            animUtils.fadeInImage(getContext(), agencyLogoImageView, agentInfo.getCompanyLogo(),
                    R.drawable.image_placeholder_dark, false);
        } else {
            agencyLogoImageView.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tvName)).setText(agentInfo.getName());
        ((TextView) findViewById(R.id.tvAgentLicenceNumber)).setText(agentInfo.getLicenseNumber());

        // The raw number goes through AgentInfoUtils with the context before display, rather than
        // being shown as stored.
        String mobile = AgentInfoUtils.getPhoneNumber(getContext(), agentInfo.getPhoneNumber());
        ((TextView) findViewById(R.id.tvPhone)).setText(mobile);
    }
}

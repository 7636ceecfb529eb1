/*
 * Binds agent items from the paginated base adapter into list_item_agent rows.
 * onCreateItemViewHolder inflates a row and caches its child views in ViewHolder.
 * onBindItemViewHolder fills in the name, the phone number and an optional licence number, loads
 * the rounded photo and company logo through AnimUtils, and forwards row taps to the listener with
 * that row's agent. Because rows are recycled, each bind sets the visibility of the licence and
 * logo views in both branches.
 */
package com.dormefen.android.apps.ui.agents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IAgentInfo;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.ui.ListViewClickListener;
import com.dormefen.android.apps.util.AnimUtils;

/**
 * Adapter class that maintains a paginated list of agents and handles the
 * creation of views for items in the list.
 */
public class AgentListAdapter
        extends BaseRecyclerListFragment.PaginatedRecyclerAdapter<IAgentInfo> {

    private Context mContext;
    LayoutInflater mLayoutInflater;

    private final AnimUtils mAnimUtils;

    /**
     * Receives the tapped row's view and its agent; AgentListFragment uses that view as the
     * shared-element transition source.
     */
    ListViewClickListener<IAgentInfo> mListViewClickListener;

    public AgentListAdapter(Context ctx, AnimUtils aniUtils,
                            ListViewClickListener<IAgentInfo> listViewClickListener) {
        mContext = ctx;
        mAnimUtils = aniUtils;
        mListViewClickListener = listViewClickListener;
        // The inflater is resolved once from the context and reused for every row.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = mLayoutInflater.inflate(R.layout.list_item_agent, parent, false);
        view.setBackgroundResource(R.drawable.background_selector_primary);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IAgentInfo agent = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The accessibility description is built from the adapter position, so it changes when a
        // row is rebound to another position.
        final String description = mContext.getString(R.string.description_agent_list_item, position);
        holder.itemView.setContentDescription(description);
        // The listener is replaced on each bind, so a recycled row never reports the agent it
        // showed earlier.
        holder.itemView.setOnClickListener(v -> mListViewClickListener.onClick(holder.itemView, agent));

        final IAgentInfo agentInfo = getItem(position);

        viewHolder.tvName.setText(agentInfo.getName());
        viewHolder.tvPhoneNumber.setText(agentInfo.getPhoneNumber());
        // A boolean resource decides whether licence numbers appear. When it is false, GONE
        // removes the view from the layout instead of leaving an empty gap.
        if(mContext.getResources().getBoolean(R.bool.agent_list_display_licence_number)) {
            viewHolder.tvLicenseNumber.setVisibility(View.VISIBLE);
            viewHolder.tvLicenseNumber.setText(agentInfo.getLicenseNumber());
        }else {
            viewHolder.tvLicenseNumber.setVisibility(View.GONE);
        }
        // Fade in the thumbnail image in the ImageView.
        mAnimUtils.fadeInRoundedImage(
                mContext,
                viewHolder.ivThumb,
                agentInfo.getPhotoUrl(),
                R.drawable.no_images_agent,
                R.dimen.thumbnail_height_agent,
                true);
        // The logo view is shown only for a non-empty logo value. Otherwise it is hidden, so a
        // recycled row does not keep the previous agent's logo.
        if (!TextUtils.isEmpty(agentInfo.getCompanyLogo())) {
            viewHolder.ivAgencyLogo.setVisibility(View.VISIBLE);
            mAnimUtils.fadeInImage(
                    mContext,
                    viewHolder.ivAgencyLogo,
                    agentInfo.getCompanyLogo(),
                    R.drawable.image_placeholder_dark,
                    false);
        } else {
            viewHolder.ivAgencyLogo.setVisibility(View.GONE);
        }
    }

    /**
     * ViewHolder for each item in the list view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        ImageView ivAgencyLogo;

        TextView tvName;
        TextView tvListingCount;
        TextView tvPhoneNumber;
        TextView tvLicenseNumber;

        /**
         * Looks up each child view once per inflated row, so binding avoids repeated findViewById
         * calls.
         */
        public ViewHolder(View view) {
            super(view);
            ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
            ivAgencyLogo = (ImageView) view.findViewById(R.id.ivAgencyLogo);

            tvName = (TextView) view.findViewById(R.id.tvName);
            tvListingCount = (TextView) view.findViewById(R.id.tvListingCount);
            tvPhoneNumber = (TextView) view.findViewById(R.id.tvPhone);
            tvLicenseNumber = (TextView) view.findViewById(R.id.tvAgentLicenceNumber);
        }
    }
}

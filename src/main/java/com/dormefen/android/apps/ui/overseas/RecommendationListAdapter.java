/*
 * Binds an array of developer projects to recommendation cards in a RecyclerView, reusing the
 * similar-property card layout and view holder. Each card shows the title, address and price line,
 * hides the beds/baths row, and fades in the first media item as its thumbnail when the project
 * has any media. Tapping a card opens the new-project details screen for NewProject entries and
 * the overseas details screen for any other project, keyed by the project's id.
 */
package com.dormefen.android.apps.ui.overseas;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IDeveloperProject;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.NewProject;
import com.dormefen.android.apps.ui.listings.SimilarPropertyViewHolder;
import com.dormefen.android.apps.ui.newprojects.NewProjectDetailsActivity;
import com.dormefen.android.apps.util.AnimUtils;

public class RecommendationListAdapter extends RecyclerView.Adapter<SimilarPropertyViewHolder> {

    final IDeveloperProject[] data;
    private final AnimUtils animUtils;

    public RecommendationListAdapter(IDeveloperProject[] data, AnimUtils animUtils) {
        this.data = data;
        this.animUtils = animUtils;
    }

    @Override
    public SimilarPropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        final SimilarPropertyViewHolder vh = new SimilarPropertyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.card_item_listing, parent, false)
        );
        // The listener is attached once per holder and reads the holder's adapter position at
        // click time, so a recycled holder opens the project it currently shows rather than the
        // one it was first bound to.
        vh.itemView.setOnClickListener((View v) -> {
            final int position = vh.getAdapterPosition();
            // NO_POSITION comes back when the holder's item was removed or a layout pass is
            // pending, and the click is then ignored.
            if (position != RecyclerView.NO_POSITION) {
                context.startActivity((data[position] instanceof NewProject)
                        ? NewProjectDetailsActivity.newIntent(context, data[position].getId())
                        : OverseasDetailsActivity.newIntent(context, data[position].getId()));
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(SimilarPropertyViewHolder holder, int position) {
        IDeveloperProject project = data[position];
        holder.mName.setText(project.getTitle());
        holder.mAddress.setText(project.getDisplayedAddress());
        holder.mPrice.setText(project.getPriceLine());
        holder.mBedsBaths.setVisibility(View.GONE);

        // Only the first media item is used; a null first entry still reaches fadeInImage, with
        // null passed as the content.
        if (project.getMediaContents() != null && project.getMediaContents().length > 0) {
            IMediaContent image = project.getMediaContents()[0];
            animUtils.fadeInImage(holder.itemView.getContext(), holder.mThumbnail, image != null ? image.getContent() : null);
        }
    }

    @Override
    public int getItemCount() {
        return data.length;
    }
}

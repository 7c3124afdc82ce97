package ir.melnovio.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import ir.melnovio.ui.activities.BaseActivity;

/**
 * The trip details of a finished order: the courier can no longer be messaged, called or cancelled.
 */
public class DetailsAdapter extends TripDetailAdapter {

    public DetailsAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    protected TripInfoViewHolder createTripInfoViewHolder(ViewGroup parent) {
        TripInfoViewHolder holder = super.createTripInfoViewHolder(parent);
        holder.messageButton.setVisibility(View.GONE);
        holder.callButton.setVisibility(View.GONE);
        holder.moreButton.setVisibility(View.GONE);
        return holder;
    }
}

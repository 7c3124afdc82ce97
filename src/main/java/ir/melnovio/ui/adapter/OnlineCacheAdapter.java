/*
 * Reuses the history list rows, but sends a tapped order to the listener's details callback and
 * hides each row's service type view.
 */
package ir.melnovio.ui.adapter;

import android.view.View;

import ir.melnovio.model.Order;

public class OnlineCacheAdapter extends HistoryAdapter {

    @Override
    protected void onItemSelected(Order order) {

        listener.onDetailsClicked( order );
    }

    @Override
    public void bindItem(HistoryViewHolder holder, int position) {

        super.bindItem(holder, position);

        Order order = items.get( position );
        holder.serviceType.setVisibility( View.GONE );
    }
}

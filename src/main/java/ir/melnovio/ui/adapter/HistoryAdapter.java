/*
 * Shows a list of orders in a RecyclerView, one item_history row per order. setItems copies the
 * given orders into the adapter's own list and redraws all rows. RecyclerView's create and bind
 * callbacks hand off to createHolder and bindItem, which subclasses can override. createHolder
 * also stores the parent's Context, which bindItem needs for price formatting. Each row keeps its
 * order, so the detail button passes it to the DetailListener and a tap on the whole row passes it
 * to onItemSelected.
 */
package ir.melnovio.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Order;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * The adapter owns this list; setItems only replaces its contents and never keeps the caller's
     * list object.
     */
    protected List<Order> items = new ArrayList<>();
    protected Context context;
    protected DetailListener listener;

    /**
     * Called when a whole row is tapped; it does nothing here, so a tap has no effect unless a
     * subclass overrides it.
     */
    protected void onItemSelected(Order item) {
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder keeps the bound order, so its click listeners report the order shown now, even
     * after the view is recycled for another position.
     */
    public void bindItem(HistoryViewHolder holder, int position) {
        Order item = items.get(position);
        holder.item = item;
        holder.source.setText(item.getSenderAddress());
        holder.destination.setText(item.getReceiverAddress());
        holder.cost.setText(AppUtils.formatPrice(context, item.getPriceValue()));
        holder.payType.setText(item.getPaymentType());
        holder.date.setText(AppUtils.toPersianDigits(item.getCreateDate()));
        // The service-type icon is hidden on every row, whatever the order holds.
        holder.serviceType.setVisibility(View.GONE);
    }

    /**
     * Clearing before adding keeps the rows equal to the given list, with no earlier orders left
     * over; notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(List<Order> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Kept for bindItem's price formatting, so binding relies on at least one holder having
        // been created first.
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        // Fonts are applied once per inflated view, not again on each bind.
        AppUtils.applyFonts(view);
        return new HistoryViewHolder(view);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView serviceType;
        public TextView source, date, destination, payType, cost;
        public Order item;
        public View detailButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            serviceType = (ImageView) itemView.findViewById(R.id.serviceTypeImageView);
            source = (TextView) itemView.findViewById(R.id.sourceTextView);
            date = (TextView) itemView.findViewById(R.id.dateTextView);
            destination = (TextView) itemView.findViewById(R.id.destinationTextView);
            payType = (TextView) itemView.findViewById(R.id.payTypeTextView);
            cost = (TextView) itemView.findViewById(R.id.costTextView);
            detailButton = itemView.findViewById(R.id.morDetailButton);
            // The order is read when the click happens, so the listener gets whatever the last
            // bind stored; setListener must have been called before the button is pressed.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDetailsClicked(item);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelected(item);
                }
            });
        }
    }

    public interface DetailListener {
        void onDetailsClicked(Order item);
    }
}

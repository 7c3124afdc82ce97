/*
 * Lists notification messages in a RecyclerView, one item_notifications row each, showing a date,
 * a time and the message body. The constructor keeps the given list itself, not a copy. Nothing
 * here notifies the adapter of changes, so any changes to that list show only after the caller
 * notifies it.
 */
package ir.melnovio.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melnovio.location.AppUtils;
import ir.melnovio.location.DateUtils;
import ir.melnovio.model.Message2;
import ir.speedapp.user.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    private List<Message2> items;

    public NotificationAdapter(List<Message2> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * sentDate must contain a "T": the text before it goes through DateUtils.format, and the text
     * after it is shown as is. Both parts are then converted to Persian digits.
     */
    public void bindItem(NotificationViewHolder holder, int position) {
        Message2 item = items.get(position);
        holder.date.setText(AppUtils.toPersianDigits(DateUtils.format(item.getSentDate().split("T")[0])));
        holder.time.setText(AppUtils.toPersianDigits(item.getSentDate().split("T")[1]));
        holder.message.setText(item.getBody());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NotificationViewHolder) holder, position);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row; no fonts are applied to these
     * rows.
     */
    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notifications, parent, false);
        return new NotificationViewHolder(view);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView date, time, message, title;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.dateTextView);
            time = (TextView) itemView.findViewById(R.id.timeTextView);
            message = (TextView) itemView.findViewById(R.id.messageTextView);
            title = (TextView) itemView.findViewById(R.id.titleTextView);
        }
    }
}

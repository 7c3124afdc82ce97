/*
 * Builds an insurance request form in a RecyclerView: position 0 is a header with name and
 * national-id fields, and each later position shows one Item. The adapter owns the item list, and
 * addItem and removeItem change it and redraw every row. Edit and remove taps are only reported to
 * the InsuranceActionListener, which decides whether to call removeItem. getName and getNationalId
 * read text straight from the header holder, so the header row must have been created first.
 */
package ir.melnovio.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Item;
import ir.melnovio.model.UserProfile;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;

public class InsuranceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each item bind adds that item's value to this sum.
     */
    Long totalCost = 0L;
    private List<Item> items;
    private Context context;
    private final InsuranceActionListener listener;
    /**
     * Set when the header holder is created; getName and getNationalId read their text through it.
     */
    InsuranceHeadViewHolder headHolder;

    public InsuranceAdapter(InsuranceActionListener listener) {
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // With two items the count is 3: the header at position 0, then the items at positions 1
        // and 2.
        return items.size() + 1; // +1 for header
    }

    @Override
    public int getItemViewType(int position) {
        // 456 marks the header view type, and 654 marks every other position as an item row.
        if (position == 0) {
            return 456;
        }
        return 654;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for the header's bind, which loads the user profile with it.
        context = parent.getContext();

        if (viewType == 456) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_insurance_head, parent, false);

            RecyclerView.ViewHolder holder = new InsuranceHeadViewHolder(view);
            // Kept so the form fields can be read after binding, through getName and
            // getNationalId.
            headHolder = (InsuranceHeadViewHolder) holder;
            AppUtils.applyFonts(view);
            return holder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_insurance, parent, false);
        RecyclerView.ViewHolder holder = new InsuranceItemViewHolder(view);

        AppUtils.applyFonts(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is recognised by the holder's class, which matches the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof InsuranceHeadViewHolder) {
            ((InsuranceHeadViewHolder) holder).bind();
        } else {
            InsuranceItemViewHolder itemHolder = (InsuranceItemViewHolder) holder;
            // Item positions are shifted by the header, so position 1 shows items[0].
            itemHolder.item = items.get(position - 1); // header is 0
            itemHolder.bind();

        }
    }

    /**
     * A full refresh rebinds the header too; the header's bind keeps any name already typed.
     */
    public void addItem(Item item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(Item item) {
        // List.remove(Object) drops the first element equal to item; an item not in the list
        // leaves it unchanged, but the rows are still refreshed.
        items.remove(item);
        notifyDataSetChanged();
    }

    public String getName() {
        // Reads the current text of the header's name field, including anything the user typed.
        return headHolder.nameEdit.getText().toString();
    }

    public String getNationalId() {
        return headHolder.nationalIdEdit.getText().toString();
    }

    public List<Item> getItems() {
        // Returns the adapter's own list, not a copy; a caller's changes to it show up only at the
        // next refresh.
        return items;
    }

    public class InsuranceHeadViewHolder extends RecyclerView.ViewHolder {
        public EditText nameEdit;
        public EditText nationalIdEdit;

        public InsuranceHeadViewHolder(View itemView) {
            super(itemView);
            nameEdit = (EditText) itemView.findViewById(R.id.edtName);
            nationalIdEdit = (EditText) itemView.findViewById(R.id.edtShMeli);
        }

        public void bind() {
            // The profile's first and last name fill the field until the user types another.
            if (nameEdit.getText().length() == 0) nameEdit.setText(UserProfile.load(context).getFirstName() + " " + UserProfile.load(context).getLastName());
        }
    }

    public class InsuranceItemViewHolder extends RecyclerView.ViewHolder {
        public TextView goodsName, goodsCost, insuranceCost, electronicLabel;
        public ImageView removeButton, editButton;
        public View detailButton;
        public Item item;

        public InsuranceItemViewHolder(View itemView) {
            super(itemView);
            goodsName = (TextView) itemView.findViewById(R.id.goods_name);
            electronicLabel = (TextView) itemView.findViewById(R.id.electronic_button);
            goodsCost = (TextView) itemView.findViewById(R.id.cost_of_goods);
            insuranceCost = (TextView) itemView.findViewById(R.id.cost_of_insurance);
            removeButton = (ImageView) itemView.findViewById(R.id.item_remove);
            editButton = (ImageView) itemView.findViewById(R.id.item_edite);
            detailButton = itemView.findViewById(R.id.morDetailButton);

            // The item is read at click time, so the listener gets the item from this row's latest
            // bind.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemove(item);
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemEdit(item);
                }
            });
        }

        public void bind() {
            goodsName.setText(item.getTitle());
            goodsCost.setText(AppUtils.groupDigits(item.getItemId()));
            insuranceCost.setText(AppUtils.groupDigits(item.getItemValue()));
            // The sum is raised on every bind, including rebinds of the same item.
            totalCost += item.getItemValue();

            // Type 1 shows the label and type 0 hides it but keeps its space; any other type
            // leaves the visibility that this recycled view had before.
            if (item.getItemType() == 1) electronicLabel.setVisibility(View.VISIBLE);
            else if (item.getItemType() == 0) electronicLabel.setVisibility(View.INVISIBLE);
        }
    }

    public interface InsuranceActionListener {
        void onItemEdit(Item item);

        void onItemRemove(Item item);
    }
}

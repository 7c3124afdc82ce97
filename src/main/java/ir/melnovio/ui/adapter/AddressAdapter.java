/*
 * Shows saved addresses, one row per entry, with the full address text in Persian digits and its
 * title as a caption. Each row's holder keeps the address it was last bound to. Its choose, delete
 * and edit buttons pass that address to the Listener given at construction. The list starts empty
 * and is replaced as a whole by setAddresses.
 */
package ir.melnovio.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Address2;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {

    /**
     * Holds the reference passed to setAddresses, not a copy; changes made to it elsewhere show
     * only after another notify.
     */
    private List<Address2> addresses;
    private final Listener listener;

    /**
     * Callbacks for the three row buttons. The listener must not be null, since the click handlers
     * call it without a check.
     */
    public interface Listener {

        void onChooseDestination(Address2 address);
        void onDelete(Address2 address);
        void onEdit(Address2 address);
    }

    public AddressAdapter(Listener listener) {

        this.addresses = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        return addresses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createAddressViewHolder(parent, viewType);
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        AppUtils.applyFonts(v);
        AddressViewHolder viewHolder = new AddressViewHolder( v );
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates AddressViewHolder rows.
        bindAddress((AddressViewHolder) holder, position);

    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {

        public View chooseButton, deleteButton, editButton;
        public TextView addressText, addressCaptionText;
        /**
         * Set in bindAddress. The click handlers read this field at click time, so a recycled row
         * reports the address it currently shows.
         */
        public Address2 address;

        public AddressViewHolder(View v) {

            super(v);
            addressText = (TextView) v.findViewById(R.id.addressTextView);
            deleteButton = v.findViewById( R.id.deleteButton );
            editButton = v.findViewById( R.id.editButton );
            addressCaptionText = (TextView) v.findViewById(R.id.addressCaptionTextView);
            chooseButton = v.findViewById( R.id.chooseAsDestinationButton );

            chooseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    listener.onChooseDestination(address);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    listener.onDelete( address );
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    listener.onEdit(address);
                }
            });
        }

    }

    public void bindAddress(AddressViewHolder holder, int position) {

        Address2 address = addresses.get( position );
        holder.address = address;
        // The full address text is built with the view's context, then passed through
        // toPersianDigits before display.
        String addressStr = address.getFullAddress(holder.addressText.getContext());
        holder.addressText.setText( AppUtils.toPersianDigits( addressStr ) );
        holder.addressCaptionText.setText( address.getAddressTitle() );
    }

    public void setAddresses(List<Address2> addresses) {

        // A null list becomes a fresh empty list, so getItemCount never dereferences null.
        this.addresses = (addresses == null ? new ArrayList<Address2>() : addresses);
        notifyDataSetChanged();
    }
}

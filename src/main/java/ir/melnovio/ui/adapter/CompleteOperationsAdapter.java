/*
 * Builds the order review form from one order: the first address as the source row, the other
 * addresses as destination rows, then a payment row and a summary of trip options and price.
 * getItemViewType chooses the row kind by position, onCreateViewHolder inflates it, and
 * onBindViewHolder fills it. The holders write user edits straight back into the order's address
 * objects and pay type, so the order holds the form state and the adapter keeps no copy. Every
 * position lookup asks the order for its address list again, so the row count follows the current
 * list.
 */
package ir.melnovio.ui.adapter;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Address2;
import ir.melnovio.model.Order2;
import ir.melnovio.model.PacketInsurance;
import ir.speedapp.user.R;

import java.util.List;

public class CompleteOperationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Shared with the holders, which change its addresses and pay type in place.
     */
    private final Order2 operations;

    /**
     * The order is used as given; the adapter neither copies it nor checks it for null.
     */
    public CompleteOperationsAdapter(Order2 operations) {

        this.operations = operations;
    }

    /**
     * Every call goes back to the order, so rows always reflect its current address list.
     */
    private List<Address2> loadAddresses(){

        return operations.getAddresses();
    }

    @Override
    public int getItemCount() {

        // One row per address plus the payment and options rows; for example, 3 addresses give 5
        // rows.
        return 2 + loadAddresses().size();
    }

    // source first, then the destinations, then the payment switch, options last
    @Override
    public int getItemViewType(int position) {

        // With 3 addresses: position 0 is the source, 1 and 2 are destinations, 3 (equal to the
        // size) is the payment switch, and 4 is the options row.
        if(position == 0){

            return TYPE_SOURCE;
        }
        else if(position > 0 && position < loadAddresses().size() ){

            return TYPE_DESTINATION;
        }
        else if(position == loadAddresses().size()){

            return TYPE_SWITCH;
        }

        return TYPE_OPTIONS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;


        // The layout choice mirrors getItemViewType. TYPE_SOURCE, like any type not matched here,
        // falls to the source layout in the else branch.
        if( viewType == TYPE_DESTINATION ){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complete_operations_destination, parent, false);
            viewHolder = new DestinationViewHolder( v );

        }
        else if( viewType == TYPE_OPTIONS ){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complete_operations_options, parent, false);
            viewHolder = new OptionsViewHolder( v );
        }
        else if( viewType == TYPE_SWITCH ){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_type_online_cache, parent, false);
            viewHolder = new SwitchViewHolder(v);

        }
        else{

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complete_operations_source, parent, false);
            viewHolder = new SourceViewHolder( v );
        }

        // Fonts are applied once to each inflated row, at creation, not on every bind.
        AppUtils.applyFonts(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder's class rather than on the view type; each holder was built for
        // its type, so the two agree.
        if( holder instanceof DestinationViewHolder ){

            DestinationViewHolder destinationViewHolder = (DestinationViewHolder) holder;
            // A destination row binds to the address at its own position, which lines up because
            // the source takes index 0 at position 0.
            destinationViewHolder.address = loadAddresses().get(position);
            // Kept for the number shown in the caption by bind.
            destinationViewHolder.position = position;
            destinationViewHolder.bind();
        }
        else if( holder instanceof SourceViewHolder){

            SourceViewHolder sourceViewHolder = (SourceViewHolder) holder;
            // The source row is always position 0, so this reads the order's first address.
            sourceViewHolder.address = loadAddresses().get( position );
            sourceViewHolder.bind();
        }
        else if( holder instanceof SwitchViewHolder ){

            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            switchViewHolder.bind();
        }
        else{

            OptionsViewHolder optionsViewHolder = (OptionsViewHolder) holder;
            // OptionsViewHolder is static, so it cannot reach the adapter's order and is handed it
            // here before binding.
            optionsViewHolder.operations = operations;
            optionsViewHolder.bindOptions();
        }
    }

    /**
     * Opens the contacts app's list view; it neither picks a contact nor fills the phone field.
     */
    public void openContacts(View sender){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        ContextCompat.startActivity(sender.getContext(), intent, null);
    }

    /**
     * Editable receiver and location details for one destination, each field mirrored into the
     * bound address as it changes.
     */
    public class DestinationViewHolder extends RecyclerView.ViewHolder{

        /**
         * Assigned in onBindViewHolder before bind; every text watcher below writes into whichever
         * address this field holds at that moment.
         */
        public Address2 address;
        public EditText receiverNameEditText, floorNoEditText, houseNoEditText, unitEditText, receiverPhoneEditText;
        public TextView addressText, captionText;
        public View removeButton, editButton;
        public int position;
        public ImageView contactButton;

        public DestinationViewHolder(View itemView) {

            super(itemView);
            captionText = (TextView) itemView.findViewById(R.id.addressCaptionTextView);
            addressText = (TextView) itemView.findViewById(R.id.addressTextView);

            floorNoEditText = (EditText) itemView.findViewById(R.id.floorNoEditText);
            houseNoEditText = (EditText) itemView.findViewById(R.id.houseNoEditText);
            unitEditText = (EditText) itemView.findViewById(R.id.unitEditText);

            removeButton = itemView.findViewById(R.id.removeButton);
            editButton = itemView.findViewById(R.id.editButton);
            receiverNameEditText = (EditText) itemView.findViewById( R.id.receiverNameEditText );
            receiverPhoneEditText = (EditText) itemView.findViewById( R.id.receiverPhoneNumberEditText );
            contactButton = (ImageView) itemView.findViewById( R.id.img_contact );

            // Returning false leaves each IME action to the field's default handling.
            TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    return false;
                }
            };

            floorNoEditText.setOnEditorActionListener(editorActionListener);
            houseNoEditText.setOnEditorActionListener(editorActionListener);
            unitEditText.setOnEditorActionListener(editorActionListener);
            receiverNameEditText.setOnEditorActionListener(editorActionListener);
            receiverPhoneEditText.setOnEditorActionListener(editorActionListener);

            // Each watcher copies the whole field text into the bound address after every edit, so
            // the order always holds what is on screen.
            floorNoEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setFloorNo(floorNoEditText.getText().toString());
                }
            });

            houseNoEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setHouseNo(houseNoEditText.getText().toString());
                }
            });

            unitEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setUnitNo(unitEditText.getText().toString());
                }
            });

            receiverNameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setName(receiverNameEditText.getText().toString());
                }
            });

            receiverPhoneEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    address.setPhoneNumber(receiverPhoneEditText.getText().toString());
                }
            });

            contactButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openContacts(v);
                }
            } );
        }

        public void bind(){

            // The count includes the source, so more than two addresses means at least two
            // destinations.
            int addressCount = loadAddresses().size();
            boolean isMoreThanTwo = (addressCount > 2);
            if(isMoreThanTwo){

                // For example, with 3 addresses the row at position 2 shows the destination label
                // followed by 2 formatted by formatPersianInt, and shows the remove button.
                captionText.setText(captionText.getContext().getString(R.string.destination) + AppUtils.formatPersianInt(position));
                removeButton.setVisibility(View.VISIBLE);
            }
            else{

                // A lone destination gets the plain label and no remove button.
                captionText.setText(captionText.getContext().getString(R.string.destination));
                removeButton.setVisibility(View.GONE);
            }

            // Each setText below fires the matching watcher, which writes the same value back into
            // address; this is why address must be assigned before bind.
            floorNoEditText.setText(address.getFloorNo());
            houseNoEditText.setText(address.getHouseNo());
            unitEditText.setText(address.getUnitNo());
            addressText.setText(address.getAddress());
            receiverNameEditText.setText( address.getName() );
            receiverPhoneEditText.setText(address.getPhoneNumber());
        }
    }

    /**
     * Editable fields for the pickup point, plus the sender name and phone, all stored on the
     * order's first address.
     */
    public class SourceViewHolder extends RecyclerView.ViewHolder{

        public TextView addressText;
        public EditText floorNoEditText, houseNoEditText, unitEditText, explainEditText, sendPhoneEditText, sendNameEditText;
        /**
         * Set in onBindViewHolder to the order's first address before bind.
         */
        public Address2 address;

        public SourceViewHolder(View itemView) {

            super(itemView);
            addressText = (TextView) itemView.findViewById(R.id.addressTextView);
            floorNoEditText = (EditText) itemView.findViewById(R.id.floorNoEditText);
            houseNoEditText = (EditText) itemView.findViewById(R.id.houseNoEditText);
            unitEditText = (EditText) itemView.findViewById(R.id.unitEditText);
            explainEditText = (EditText) itemView.findViewById(R.id.explainEditText);
            sendPhoneEditText = (EditText) itemView.findViewById( R.id.sendPhoneNumberEditText );
            sendNameEditText = (EditText) itemView.findViewById( R.id.sendNameEditText );

            // The floor, house, unit and explanation watchers write into the holder's address
            // field.
            floorNoEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setFloorNo(floorNoEditText.getText().toString());
                }
            });

            houseNoEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setHouseNo(houseNoEditText.getText().toString());
                }
            });

            unitEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setUnitNo(unitEditText.getText().toString());
                }
            });

            explainEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {

                    address.setExplanation(explainEditText.getText().toString());
                }
            });

            sendNameEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    String senderName = sendNameEditText.getText().toString();
                    // Sender name and phone go straight to the order's first address instead of
                    // through the holder's field. Once bound, both refer to index 0.
                    Address2 address = operations.getAddresses().get( 0 );
                    address.setName( senderName );
                }
            });

            sendPhoneEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    Address2 address = operations.getAddresses().get( 0 );
                    address.setPhoneNumber( sendPhoneEditText.getText().toString() );
                }
            });
        }

        /**
         * The setText calls here fire the watchers above, writing the shown values back into the
         * first address.
         */
        public void bind(){

            floorNoEditText.setText(address.getFloorNo());
            houseNoEditText.setText(address.getHouseNo());
            unitEditText.setText(address.getUnitNo());
            explainEditText.setText(address.getExplanation());
            addressText.setText(address.getAddress());
            sendNameEditText.setText(address.getName());
            sendPhoneEditText.setText(address.getPhoneNumber());
        }
    }

    /**
     * Payment choice row. Its state lives in the order, and the holder only mirrors it.
     */
    public class SwitchViewHolder extends RecyclerView.ViewHolder{

        public SwitchCompat senderReceiverSwitch, onlineCacheSwitch;
        public CheckBox paperInvoiceCheckBox;
        public TextView creditText, cashText;

        public SwitchViewHolder(View itemView) {

            super(itemView);
            senderReceiverSwitch = (SwitchCompat) itemView.findViewById( R.id.senderReceiverSwitch );
            onlineCacheSwitch = (SwitchCompat) itemView.findViewById( R.id.onlineCacheSwitch );
            paperInvoiceCheckBox = (CheckBox) itemView.findViewById( R.id.paperInvoiceCheckBox );
            creditText = (TextView) itemView.findViewById( R.id.creditTextView );
            cashText = (TextView) itemView.findViewById( R.id.cashTextView );

            // Set once here. setChecked in bind reports to this listener only when the checked
            // state actually changes.
            onlineCacheSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checked stores pay type code 2 and unchecked stores 1; bind then refreshes
                    // both switches from the order.
                    operations.setPayTypeCode(isChecked ? 2 : 1);
                    bind();
                }
            });
        }

        public void bind(){

            // The switch state comes from the order's isCreditPayment, not from the holder, so a
            // rebound row shows the order's choice.
            onlineCacheSwitch.setChecked( !operations.isCreditPayment() );
            // The sender/receiver switch is usable only when the online switch is on and the order
            // has at most two addresses, that is one destination; for example, 3 addresses disable
            // it.
            senderReceiverSwitch.setEnabled( onlineCacheSwitch.isChecked() && (operations.getAddresses().size() <= 2) );
            // A disabled switch is drawn at 30% opacity.
            senderReceiverSwitch.setAlpha( senderReceiverSwitch.isEnabled() ? 1 : 0.3f );
        }
    }

    /**
     * Read-only summary of the trip options and the price.
     */
    public static class OptionsViewHolder extends RecyclerView.ViewHolder{

        public TextView sweepText, insuranceText, unusualText, billPaymentText;
        /**
         * Handed in by onBindViewHolder; while it is null, bindOptions leaves the texts unchanged.
         */
        public Order2 operations;

        public OptionsViewHolder(View itemView) {

            super(itemView);
            sweepText = (TextView) itemView.findViewById(R.id.sweepTextView);
            insuranceText = (TextView) itemView.findViewById(R.id.insuranceTextView);
            unusualText = (TextView) itemView.findViewById(R.id.unusualTextView);
            billPaymentText = (TextView) itemView.findViewById(R.id.billPaymentTextView);
        }

        public void bindOptions(){

            if(operations != null){

                // Each option shows the have or dont_have string, and all these strings are read
                // through the sweep text's context.
                PacketInsurance options = operations.getTripOptions();

                sweepText.setText(options.isSweepTrip() ? sweepText.getContext().getString(R.string.have) : sweepText.getContext().getString(R.string.dont_have));
                insuranceText.setText(options.hasInsurance() ? sweepText.getContext().getString(R.string.have) : sweepText.getContext().getString(R.string.dont_have));
                unusualText.setText(options.isUnusualPacket() ? sweepText.getContext().getString(R.string.have) : sweepText.getContext().getString(R.string.dont_have));

                // The price is digit-grouped by groupDigits and followed by a space and the toman
                // label.
                billPaymentText.setText(AppUtils.groupDigits(operations.getPriceInt()) + " " + billPaymentText.getContext().getString(R.string.toman));
            }
        }
    }

    /**
     * View type ids; they only need to be distinct, since rows compare against them by value.
     */
    private final static int TYPE_SOURCE = 0;
    private final static int TYPE_DESTINATION = 1;
    private final static int TYPE_OPTIONS = 2;
    private final static int TYPE_SWITCH = 3;

    /**
     * Returns the order's live list, so edits made in the rows are visible to the caller.
     */
    public List<Address2> getAddresses(){

        return loadAddresses();
    }
}

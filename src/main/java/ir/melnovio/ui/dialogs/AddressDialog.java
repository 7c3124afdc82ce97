/*
 * Dialog for editing an address: onCreate inflates the layout and fills each field from the
 * Address2 passed in, and submit builds a new Address2 from the fields and hands it to the
 * listener before dismissing. The original object is never modified; its index and coordinates are
 * copied across, while every text value comes from the edit boxes. showButtons decides whether the
 * clear and close buttons are visible.
 */
package ir.melnovio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ir.melnovio.model.Address2;
import ir.speedapp.user.R;

public class AddressDialog extends BaseDialog {

    private EditText addressTitleField;
    private EditText addressField;
    private EditText floorField;
    private EditText unitField;
    private EditText houseNoField;
    private EditText fullNameField;
    private EditText phoneField;
    private View submitButton;
    private final OnAddressSubmitListener listener;
    private final boolean showButtons;
    private final Address2 address;

    public interface OnAddressSubmitListener {
        void onAddressSubmit(Address2 address);
    }

    /**
     * Index, latitude and longitude cannot be edited here, so they are carried over from the
     * original; text fields are read as shown, so an emptied box becomes an empty string, not
     * null.
     */
    private Address2 buildAddress() {
        Address2 address = new Address2();
        address.setIndex(this.address.getIndex());
        address.setLatitude(this.address.getLatitude());
        address.setLongitude(this.address.getLongitude());
        address.setAddressTitle(addressTitleField.getText().toString());
        address.setAddress(addressField.getText().toString());
        address.setPhoneNumber(phoneField.getText().toString());
        address.setFloorNo(floorField.getText().toString());
        address.setUnitNo(unitField.getText().toString());
        address.setHouseNo(houseNoField.getText().toString());
        address.setName(fullNameField.getText().toString());
        return address;
    }

    /**
     * address must not be null, because the setup methods and buildAddress read it without checks.
     */
    public AddressDialog(Context context, Address2 address,boolean showButtons, OnAddressSubmitListener listener) {
        super(context);
        this.listener = listener;
        this.address = address;
        this.showButtons=showButtons;
    }

    /**
     * Only the visibility is set here; no click handler is attached to the clear button.
     */
    private void setupClearButton(Dialog currentDialog) {
        currentDialog.findViewById(R.id.clearButton).setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void setupCloseButton(Dialog currentDialog) {
        super.setupCloseButton(currentDialog);
        currentDialog.findViewById(R.id.closeButton).setVisibility(showButtons ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The listener gets a freshly built address on each click and runs before dismiss.
     */
    private void setupSubmitButton(final Dialog currentDialog) {
        submitButton = currentDialog.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddressSubmit(buildAddress());
                dismiss();
            }
        });
    }

    private void setupTitle(final AddressDialog currentDialog) {
        addressTitleField = (EditText) currentDialog.findViewById(R.id.addressTitleEditText);
        addressTitleField.setText(address.getAddressTitle());
    }

    private void setupFullName(final AddressDialog currentDialog) {
        // Uses the dialog's own findViewById rather than the parameter; both are the same dialog
        // because onCreate passes this.
        fullNameField = (EditText) findViewById(R.id.userFullNameEditText);
        fullNameField.setText(address.getName());
    }

    private void setupAddress(final AddressDialog currentDialog) {
        addressField = (EditText) findViewById(R.id.addressEditText);
        addressField.setText(address.getAddress());
    }
    private void setupPhone(final AddressDialog currentDialog){
        phoneField = (EditText) currentDialog.findViewById(R.id.phoneNumberEditText);
        phoneField.setText(address.getPhoneNumber());
    }

    private void setupUnit(final AddressDialog currentDialog) {
        unitField = (EditText) currentDialog.findViewById(R.id.unitEditText);
        unitField.setText(address.getUnitNo());
    }

    private void setupFloor(final AddressDialog currentDialog) {
        floorField = (EditText) currentDialog.findViewById(R.id.floorEditText);
        floorField.setText(address.getFloorNo());
    }

    private void setupHouseNo(final AddressDialog currentDialog) {
        houseNoField = (EditText) currentDialog.findViewById(R.id.houseNoEditText);
        houseNoField.setText(address.getHouseNo());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first: every setup method looks up views in this layout, and
        // BaseDialog's override also applies fonts and wires the close button.
        setContentView(R.layout.dialog_address);
        // buildAddress reads the fields only at click time, so wiring submit before the fields are
        // assigned still sees them.
        setupSubmitButton(this);
        setupUnit(this);
        setupFloor(this);
        setupHouseNo(this);
        setupPhone(this);
        setupTitle(this);
        setupAddress(this);
        setupFullName(this);
        setupClearButton(this);

    }
}

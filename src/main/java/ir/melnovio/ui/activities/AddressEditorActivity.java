/*
 * Lists the favourite addresses from AddressDatabase in a RecyclerView and acts on the adapter's
 * callbacks. Deleting or editing an address writes to the database and then reloads the whole
 * list, which also toggles the empty view; choosing one returns it as the screen's result and
 * closes the screen.
 */
package ir.melnovio.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.List;

import ir.melnovio.model.Address2;
import ir.melnovio.model.AddressDatabase;
import ir.melnovio.ui.adapter.AddressAdapter;
import ir.melnovio.ui.dialogs.AddressDialog;
import ir.speedapp.user.R;

/**
 * The favourite addresses: edit, delete, or choose one as the destination (result 2124, with the
 * address in "addressData").
 */
public class AddressEditorActivity extends BaseActivity implements AddressAdapter.Listener {

    private AddressAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_editor);
        // appToolbar is BaseActivity's field, so getAppToolbar returns this toolbar.
        appToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appToolbar);
        setTitle(R.string.favorite_addresses);
        emptyView = findViewById(R.id.emptyView);
        adapter = new AddressAdapter(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        loadAddresses();
    }

    private void loadAddresses() {
        List<Address2> addresses = AddressDatabase.getInstance(this).getFavoriteAddresses();
        adapter.setAddresses(addresses);
        // The empty view shows only when the database returns no address; this runs again after
        // every change.
        emptyView.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChooseDestination(Address2 address) {
        // The screen that started this one must read result code 2124 and the "addressData" extra
        // to get the chosen address.
        setResult(2124, new Intent().putExtra("addressData", address));
        finish();
    }

    @Override
    public void onDelete(Address2 address) {
        // The row is deleted by the address's index, not by the object itself.
        AddressDatabase.getInstance(this).deleteAddress(address.getIndex());
        loadAddresses();
    }

    @Override
    public void onEdit(Address2 address) {
        // The database is written and the list reloaded only from the dialog's submit callback.
        new AddressDialog(this, address, true, new AddressDialog.OnAddressSubmitListener() {
            @Override
            public void onAddressSubmit(Address2 edited) {
                AddressDatabase.getInstance(AddressEditorActivity.this).updateAddress(edited);
                loadAddresses();
            }
        }).show();
    }
}

/*
 * Callbacks for a resolved platform Address and for a selected Address2.
 */
package ir.melnovio.ui.fragments;

import android.location.Address;

import ir.melnovio.model.Address2;

public interface FragmentCallback {
    void onAddressResolved(Address address);
    void onAddressSelected(Address2 address);
}

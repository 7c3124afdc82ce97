/*
 * Edits the trip options of one order: sweep, unusual packet and insured value. The
 * PacketInsurance comes in through the arguments, and every control writes into that one object.
 * After each accepted change the same reference goes to every fragment in the same manager that
 * implements TripOptionsListener. The insured goods button stacks InsuranceFragment on top, and OK
 * closes this screen.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import ir.melnovio.model.PacketInsurance;
import ir.speedapp.user.R;

/**
 * Sweep, big package and the insured value of the package; each change goes back at once to the
 * screen that listens for it, and the insured goods are entered in InsuranceFragment.
 */
public class TripOptionsFragment extends BaseFragment {

    /**
     * Implemented by fragments in the same FragmentManager that need to see every change as it
     * happens.
     */
    public interface TripOptionsListener {
        void onTripOptionsChanged(PacketInsurance tripOptions);
    }

    /**
     * Read in onCreate from the arguments; onCreateView uses it without a null check, so show must
     * be given a non-null options object.
     */
    private PacketInsurance options;

    /**
     * Added over the current screen with a back stack entry, so back returns to the screen below.
     */
    public static TripOptionsFragment show(FragmentManager fragmentManager, int containerId, PacketInsurance options) {
        TripOptionsFragment fragment = new TripOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("options", options);
        fragment.setArguments(args);
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .add(containerId, fragment)
                .commit();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getArguments().getParcelable("options");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_options, container, false);
        SwitchCompat sweep = (SwitchCompat) view.findViewById(R.id.sweepSwitch);
        // The switch is set before its listener is attached, so showing the saved state does not
        // notify anyone.
        sweep.setChecked(options.isSweepTrip());
        sweep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                options.setSweepTrip(checked);
                notifyListener();
            }
        });
        SwitchCompat bigPackage = (SwitchCompat) view.findViewById(R.id.bigPackageSwitch);
        bigPackage.setChecked(options.isUnusualPacket());
        bigPackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                options.setUnusualPacket(checked);
                notifyListener();
            }
        });
        EditText value = (EditText) view.findViewById(R.id.insuranceValueEditText);
        // Without insurance the field stays empty, not showing a number.
        if (options.hasInsurance()) {
            value.setText(String.valueOf(options.getInsuranceValue()));
        }
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field sets 0. Text that does not parse, such as "12a" or
                    // "99999999999" (over the int range), throws NumberFormatException; the old
                    // value is kept and no one is notified. "-5" parses and is stored as -5.
                    options.setInsuranceValue(s.length() == 0 ? 0 : Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    return;
                }
                notifyListener();
            }
        });
        view.findViewById(R.id.insuredGoodsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InsuranceFragment goes into R.id.frame, not the container passed to show, with a
                // back stack entry so back returns here.
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .add(R.id.frame, new InsuranceFragment())
                        .commit();
            }
        });
        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
        return view;
    }

    private void notifyListener() {
        // This fragment does not implement the listener, so it is skipped; a null entry fails
        // instanceof and is skipped too.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof TripOptionsListener) {
                ((TripOptionsListener) fragment).onTripOptionsChanged(options);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.trip_options);
    }
}

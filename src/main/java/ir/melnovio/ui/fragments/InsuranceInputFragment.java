/*
 * Collects one item to insure, checks the form, fetches a price for it and hands the priced item
 * to a listener. The host must call setInsuranceListener before the user submits. onCreateView
 * binds the views, then attaches the submit handler and the radio handlers that show or hide the
 * serial field and barcode button. On submit an Item is built from the form and sent through
 * InsurancePriceRequest; in its onPrice callback the listener receives the item and the fragment
 * goes back.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import ir.melnovio.api.InsurancePriceRequest;
import ir.melnovio.model.Item;
import ir.speedapp.user.R;

public class InsuranceInputFragment extends BaseFragment {

    EditText titleEdit;
    EditText serialEdit;
    EditText priceEdit;
    Button submitButton;
    RadioGroup radioGroup;
    TextInputLayout serialLayout;
    RadioButton electronicRadio;
    RadioButton nonElectronicRadio;
    Button barcodeButton;
    /**
     * Last id read from the radio group by getSelectedType; -1 when no radio is checked.
     */
    int checkedRadioId;
    Item item;
    private InsuranceListener listener;


    public static InsuranceInputFragment showIn(FragmentManager fragmentManager, int containerId) {
        String tag = InsuranceInputFragment.class.getSimpleName();
        FragmentTransaction ft;
        InsuranceInputFragment result = (InsuranceInputFragment) fragmentManager.findFragmentByTag(tag);
        if (result == null) {
            ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            result = newInstance();
            // Added to the back stack and layered with add rather than replace, so the screen
            // underneath stays in the container and back returns to it.
            ft.addToBackStack(tag);//to show it on the back stack
            ft.add(containerId, result, tag);
            ft.commit();
        }
        return result;
    }


    private void submitInsurance(final Item item) {
        showProgress(false);
        InsurancePriceRequest insurancePriceRequest = new InsurancePriceRequest(getActivity());
        // Sends the item's id and type; the callback writes the returned price into the item's
        // value before the listener sees it.
        insurancePriceRequest.fetchInsurancePrice(item.getItemId(), item.getItemType(), new InsurancePriceRequest.InsurancePriceCallback() {
            @Override
            public void onPrice(int price) {
                item.setItemValue(price);
                // Throws if setInsuranceListener was never called, because listener is null until then.
                listener.onSubmit(item);
                goBack();
            }
        }, this).execute();
    }

    public static InsuranceInputFragment newInstance() {
        InsuranceInputFragment f = new InsuranceInputFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    /**
     * Maps the checked radio to the item type: electronic gives 1, anything else, including no
     * selection, gives 0.
     */
    private Byte getSelectedType() {
        checkedRadioId = radioGroup.getCheckedRadioButtonId();
        if (checkedRadioId == R.id.rdo_electronic) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only clicks change visibility; the starting state of the serial field and barcode button
     * comes from the layout.
     */
    private void setupRadioListeners() {
        electronicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serialLayout.setVisibility(View.VISIBLE);
                barcodeButton.setVisibility(View.VISIBLE);
            }
        });
        nonElectronicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serialLayout.setVisibility(View.GONE);
                barcodeButton.setVisibility(View.GONE);
            }
        });
    }

    private void bindViews(View v) {
        submitButton = (Button) v.findViewById(R.id.btnOK);
        titleEdit = (EditText) v.findViewById(R.id.edt_goods_title);
        serialEdit = (EditText) v.findViewById(R.id.device_serial);
        priceEdit = (EditText) v.findViewById(R.id.edtGoodsPrice);
        serialLayout = (TextInputLayout) v.findViewById(R.id.device_serial_number);
        radioGroup = (RadioGroup) v.findViewById(R.id.isElectronicGroup);
        electronicRadio = (RadioButton) v.findViewById(R.id.rdo_electronic);
        nonElectronicRadio = (RadioButton) v.findViewById(R.id.rdo_nonelectronic);
        barcodeButton = (Button) v.findViewById(R.id.barcode_reader);
    }

    private void setupSubmit(View v) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Item on every tap, so a refused attempt leaves no partial data for the
                // next one.
                item = new Item();
                item.setItemType(getSelectedType());
                // Checks run in order title, serial, price; the first missing field shows the same
                // toast and returns without sending anything.
                if (!titleEdit.getText().toString().isEmpty()) {
                    item.setTitle(titleEdit.getText().toString());
                    // Serial is required only for electronic items: type 1 with an empty serial
                    // field stops here, while type 0 skips the check.
                    if (getSelectedType() != 0) {
                        if (getSelectedType() == 1) {
                            if (!serialEdit.getText().toString().isEmpty()) {
                                item.setSerialNumber(serialEdit.getText().toString());
                            } else {
                                Toast.makeText(getActivity(), "تمامی موارد را پر کنید", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    if (!priceEdit.getText().toString().isEmpty()) {
                        // The price field's number is stored as the item id. Text that is no int,
                        // such as "3000000000", is refused like an empty field.
                        try {
                            item.setItemId(Integer.valueOf(priceEdit.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), "تمامی موارد را پر کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Reached only when the title, any required serial and a parseable price
                        // are all present.
                        submitInsurance(item);
                    } else {
                        Toast.makeText(getActivity(), "تمامی موارد را پر کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), "تمامی موارد را پر کنید", Toast.LENGTH_SHORT).show();

                    return;
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_insurance_input, container, false);
        bindViews(v);
        setupSubmit(v);
        // The radio handlers use serialLayout and barcodeButton, so bindViews must have run first,
        // as it does above.
        setupRadioListeners();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives each priced item; a later call replaces the earlier listener.
     */
    public void setInsuranceListener(InsuranceListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to take the item once its fetched price is stored as itemValue.
     */
    public interface InsuranceListener {

        void onSubmit(Item item);
    }

    @Override
    public String getTitle() {
        return getString(R.string.insurance_doc);
    }

}

/*
 * Shows the user's credit and lets them choose an amount to add. When the view is built, it
 * displays the credit stored in session settings. It then requests the current sum for the stored
 * phone number and writes the reply to settings and to the screen. Preset buttons fill the input.
 * The increase button parses the input, passes any nonzero amount to the listener given to
 * setCreditListener, and closes the screen in every case.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.melnovio.api.CreditSumRequest;
import ir.melnovio.location.AppUtils;
import ir.speedapp.user.R;

import java.util.HashMap;
import java.util.Map;

public class CreditFragment extends BaseFragment {

    private EditText creditInput;
    private TextView creditText;
    /**
     * Optional; when it is null, the increase button only closes the screen.
     */
    private CreditListener listener;

    /**
     * Reuses an existing fragment with the same tag, so a listener set on the returned object
     * reaches the screen being shown.
     */
    public static CreditFragment showIn(FragmentManager fragmentManager, int viewId) {
        String tag = CreditFragment.class.getSimpleName();
        CreditFragment popup = (CreditFragment) fragmentManager.findFragmentByTag(tag);
        if (popup == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            popup = newInstance();
            transaction.addToBackStack(tag);
            transaction.add(viewId, popup, tag);
            transaction.commit();
        }
        return popup;
    }


    public static CreditFragment newInstance() {
        CreditFragment popup = new CreditFragment();
        Bundle args = new Bundle();
        popup.setArguments(args);
        return popup;
    }

    /**
     * Empty, non-numeric or out-of-range text gives 0 after the stack trace is printed; for
     * example "50000" gives 50000 and "5a" gives 0.
     */
    private int readCreditInput() {
        try {
            return Integer.valueOf(creditInput.getText().toString());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Receives the saved state from onCreate, which is null on first creation; it keeps nothing.
     */
    private void restoreState(Bundle state) {

    }

    private void loadCreditDialog() {
        new CreditSumRequest(getContext())
                .loadCreditSum(
                        appStorage.getSettings().getPhoneNumber(),
                        new CreditSumRequest.CreditCallback() {
                            @Override
                            public void onCreditSum(int sum) {
                                // Storing the sum in settings makes CompleteOperationsFragment's
                                // credit check use the new value; creditText is bound before this
                                // request starts.
                                appStorage.getSettings().setUserCredit(sum);
                                creditText.setText(AppUtils.formatPrice(getActivity(), sum));
                            }
                        },
                        this
                )
                .execute();
    }

    private void setupIncreaseButton(View view) {
        View increaseButton = view.findViewById(R.id.increaseButton);
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int credit = readCreditInput();
                    // Only 0 is filtered out, and that includes unparseable input.
                    if (credit != 0) {
                        listener.onCreditSelected(credit);
                    }
                }
                closeScreen();
            }
        });
    }

    private void setupPresetButtons(View view) {
        // Each button is paired with its amount, so the map's iteration order does not matter.
        final Map<Button, Integer> presets = new HashMap<>();
        presets.put((Button) view.findViewById(R.id._10000Button), 10000);
        presets.put((Button) view.findViewById(R.id._20000Button), 20000);
        presets.put((Button) view.findViewById(R.id._30000Button), 30000);
        presets.put((Button) view.findViewById(R.id._50000Button), 50000);
        presets.put((Button) view.findViewById(R.id._100000Button), 100000);
        presets.put((Button) view.findViewById(R.id._200000Button), 200000);

        for (final Button button : presets.keySet()) {
            // Labels show grouped digits, while the input gets the plain number, such as "20000",
            // which readCreditInput can parse back.
            button.setText(AppUtils.groupDigits(presets.get(button)));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    creditInput.setText("" + presets.get(button));
                }
            });
        }
    }

    private void setupCreditInput(View view) {
        creditInput = (EditText) view.findViewById(R.id.creditEditText);
    }

    private void setupCreditText(View view) {
        creditText = (TextView) view.findViewById(R.id.creditTextView);
        // Shows the stored value at once; the server reply replaces it later.
        creditText.setText(AppUtils.formatPrice(getActivity(), appStorage.getSettings().getUserCredit()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit, container, false);
        setupCreditText(view);
        setupCreditInput(view);
        setupIncreaseButton(view);
        setupPresetButtons(view);
        loadCreditDialog();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    public void setCreditListener(CreditListener listener) {
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return getString(R.string.credit);
    }

    /**
     * Receives the amount from the increase button, which is never 0.
     */
    public interface CreditListener {
        void onCreditSelected(int sum);
    }
}

/*
 * Dialog for choosing one of three gender options, reported as an int. The value passed to the
 * constructor pre-checks the matching radio button, each button updates selectedGender when it
 * becomes checked, and submit hands the value to the listener unless it is still 0, in which case
 * a toast asks for a choice and the dialog stays open.
 */
package ir.melnovio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import ir.speedapp.user.R;

public class GenderDialog extends BaseDialog {
    // 0: none chosen, 1: male, 2: female, 3: company
    private int selectedGender;
    private View submitButton;
    private RadioButton femaleButton;
    private RadioButton maleButton;
    private RadioButton companyButton;
    private final OnGenderSelectedListener listener;


    public interface OnGenderSelectedListener {
        void onGenderSelected(int gender);
    }

    /**
     * gender uses the codes in the field comment; any other non-zero value checks no button but
     * still counts as a choice on submit.
     */
    public GenderDialog(Context context, int gender, OnGenderSelectedListener listener) {
        super(context);
        this.selectedGender = gender;
        this.listener = listener;
    }

    private void setupFemaleButton(final Dialog currentDialog) {
        femaleButton = (RadioButton) currentDialog.findViewById(R.id.femaleRadioButton);
        // setChecked runs before the listener is attached, so restoring the initial value does not
        // go through the listener.
        femaleButton.setChecked(selectedGender == 2);
        // Only the checked transition is handled; unchecking is ignored, because the newly checked
        // button sets its own code.
        femaleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) selectedGender = 2;
            }
        });
    }

    private void setupMaleButton(final Dialog currentDialog) {
        maleButton = (RadioButton) currentDialog.findViewById(R.id.maleRadioButton);
        maleButton.setChecked(selectedGender == 1);
        maleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) selectedGender = 1;
            }
        });
    }

    private void setupCompanyButton(final Dialog currentDialog) {
        companyButton = (RadioButton) currentDialog.findViewById(R.id.companyRadioButton);
        companyButton.setChecked(selectedGender == 3);
        companyButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) selectedGender = 3;
            }
        });
    }

    /**
     * Submit is wired first but reads selectedGender only at click time.
     */
    private void setupSubmitButton(final Dialog currentDialog) {
        submitButton = currentDialog.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGender == 0) {
                    Toast.makeText(getContext(), R.string.please_choose_a_gender, Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.onGenderSelected(selectedGender);
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseDialog.onCreate makes the same request; both calls run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_gender);
        setupSubmitButton(this);
        setupFemaleButton(this);
        setupMaleButton(this);
        setupCompanyButton(this);
    }
}

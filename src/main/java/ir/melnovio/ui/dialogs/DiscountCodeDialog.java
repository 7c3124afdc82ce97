/*
 * Dialog with a single text box for a discount code: submit passes the entered code to the
 * listener when it is non-empty, and dismisses the dialog either way.
 */
package ir.melnovio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.speedapp.user.R;

public class DiscountCodeDialog extends BaseDialog {

    private EditText discountCodeField;
    private Button submitButton;
    private final OnDiscountListener listener;


    public interface OnDiscountListener {
        void onDiscountApplied(String discountCode);
    }

    public DiscountCodeDialog(Context context, OnDiscountListener listener) {
        super(context);
        this.listener = listener;
    }


    /**
     * Assigns the field that the submit handler reads; it runs after the handler is set, which
     * works because the field is read only at click time.
     */
    private void setupDiscountInput(final Dialog currentDialog) {
        discountCodeField = (EditText) findViewById(R.id.discountCodeEditText);
    }


    private void setupSubmitButton(final Dialog currentDialog) {
        submitButton = (Button) currentDialog.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String discountCode = discountCodeField.getText().toString();
                // The text is not trimmed, so a code made only of spaces still reaches the
                // listener.
                if(!discountCode.isEmpty())listener.onDiscountApplied(discountCode);
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discount_code);
        setupSubmitButton(this);
        setupDiscountInput(this);
    }
}

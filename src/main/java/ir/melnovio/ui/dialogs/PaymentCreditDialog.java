/*
 * Dialog showing the user's current credit, the order's total price and a bill amount, each
 * formatted with AppUtils.groupDigits. onCreate must run setupCurrentCredit and setupTotalPrice
 * before updateBillPayment, because that step reads the credit and totalPrice fields they fill in.
 * A separate close image dismisses the dialog.
 */
package ir.melnovio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Order2;
import ir.speedapp.user.R;

public class PaymentCreditDialog extends BaseDialog {

    private Order2 order;
    private TextView currentCreditView;
    private TextView totalPriceView;
    private TextView billPaymentView;
    ImageView closeButton;

    /**
     * All three start at 0 and are filled during onCreate.
     */
    int credit = 0;
    int totalPrice = 0;
    int payment = 0;

    public PaymentCreditDialog(Context context, Order2 order) {
        super(context);
        this.order = order;
    }


    /**
     * Wires the close_dialog_view image, which is separate from the closeButton view that
     * BaseDialog.setupCloseButton looks for.
     */
    private void setupCloseView(final Dialog currentDialog) {
        closeButton = (ImageView) currentDialog.findViewById(R.id.close_dialog_view);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
    }

    /**
     * When the credit covers the price, payment stays 0 and 0 is shown; otherwise payment becomes
     * credit minus price, for example credit 3000 and price 5000 give -2000.
     */
    private void updateBillPayment(final Dialog currentDialog) {
        billPaymentView = (TextView) currentDialog.findViewById(R.id.bill_payment);
        if (credit >= totalPrice) {
            billPaymentView.setText(AppUtils.groupDigits(payment));
        } else
            payment = credit - totalPrice;
        billPaymentView.setText(AppUtils.groupDigits(payment));
    }

    private void setupCurrentCredit(final Dialog currentDialog) {
        currentCreditView = (TextView) currentDialog.findViewById(R.id.current_credit_view);
        credit = session.getSettings().getUserCredit();
        // The credit view is filled only for non-negative credit; a negative value leaves the
        // layout's default text but still feeds the bill calculation.
        if (session.getSettings().getUserCredit() >= 0) {
            currentCreditView.setText(AppUtils.groupDigits(credit));
        }
    }

    private void setupTotalPrice(final Dialog currentDialog) {
        totalPriceView = (TextView) currentDialog.findViewById(R.id.total_payment_price);
        totalPrice = order.getPriceInt();
        totalPriceView.setText(AppUtils.groupDigits(totalPrice));
    }

    private void setupEmpty(final Dialog currentDialog) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_credit);
        setupCurrentCredit(this);
        setupTotalPrice(this);
        updateBillPayment(this);
        setupCloseView(this);
        setupEmpty(this);
    }

}

/*
 * Runs a phone-number sign-in screen through three views: phone entry, waiting for a verification
 * code, and a resend view. A valid number goes to requestPhoneVerification. On success the screen
 * switches to the code view, the user's credit is loaded, and a 60-second countdown starts. When
 * the countdown ends, the resend button appears. Typing five or more code characters, or pressing
 * continue, calls verifyCode. Its callback either loads the profile and opens MainActivity, or
 * hands the number to NameAndInvitationCodeActivity. The phone number and remaining seconds are
 * written to the saved-instance bundle.
 */
package ir.melnovio.ui.activities;

import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import ir.melnovio.api.CreditSumRequest;
import ir.melnovio.api.PhoneCheckRequest;
import ir.melnovio.api.ProfileRequest;
import ir.melnovio.api.VerificationRequest;
import ir.melnovio.location.AppUtils;
import ir.melnovio.model.AppSession;
import ir.melnovio.model.UserProfile;
import ir.melnovio.services.SpeedService;
import ir.speedapp.user.R;

import java.util.Locale;

public class RegisterAndLoginActivity extends BaseActivity {

    private TextView errorTextView;
    private Button continueButton;
    private Button getVerificationCodeButton;
    private Button resendVerificationCodeButton;
    private View verificationCodeLayout;
    private View phoneNumberLayout;
    private EditText phoneEditText;
    private TextView timerTextView;
    private EditText verificationCodeEditText;
    private CountDownTimer countDownTimer;
    private ServiceConnection serviceConnection;
    private EditText inviteCodeEditText;
    /**
     * Assigned only after the server accepts the phone check. The verification, credit and profile
     * requests all read it, so they use the accepted number even if the field is later edited.
     */
    private String phoneNumber;
    /**
     * Seconds left before another code request is allowed. It is set to 60 once credit loads,
     * drops by one on each timer tick, and is reset to 0 when the phone view is shown.
     */
    private int remainingSeconds = 0;
    private AppSession session;
    /**
     * Set to 1 by showPhoneState and 2 by showVerificationState. onBackPressed reads it to decide
     * whether back returns to phone entry.
     */
    private int authStep = 1;
    private SpeedService speedService;
    private GoogleApiClient googleApiClient;

    /**
     * Builds on the verification layout first, then hides continue and shows an enabled resend
     * button in its place.
     */
    private void showResendState() {
        authStep = 3;
        showVerificationState();
        continueButton.setVisibility(View.GONE);
        resendVerificationCodeButton.setVisibility(View.VISIBLE);
        resendVerificationCodeButton.setEnabled(true);
        getVerificationCodeButton.setVisibility(View.GONE);
    }

    /**
     * Keeps the phone row visible but disabled and at half opacity, so the number being verified
     * stays readable but cannot be changed. Both request buttons are hidden.
     */
    private void showVerificationState() {
        authStep = 2;
        phoneNumberLayout.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.VISIBLE);
        verificationCodeLayout.setVisibility(View.VISIBLE);
        verificationCodeLayout.setEnabled(true);
        continueButton.setVisibility(View.VISIBLE);
        continueButton.setEnabled(true);
        resendVerificationCodeButton.setVisibility(View.GONE);
        getVerificationCodeButton.setVisibility(View.GONE);
        getVerificationCodeButton.setEnabled(false);
        phoneEditText.setEnabled(false);
        phoneNumberLayout.setEnabled(false);
        phoneNumberLayout.setAlpha(0.5F);
    }

    /**
     * Returns to editable phone entry and cancels any running countdown. Zeroing remainingSeconds
     * lets the next submit go straight to the server.
     */
    private void showPhoneState() {
        authStep = 1;
        phoneNumberLayout.setVisibility(View.VISIBLE);
        getVerificationCodeButton.setVisibility(View.VISIBLE);
        getVerificationCodeButton.setEnabled(true);
        timerTextView.setVisibility(View.GONE);
        verificationCodeLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        continueButton.setEnabled(false);
        resendVerificationCodeButton.setVisibility(View.GONE);
        resendVerificationCodeButton.setEnabled(false);
        phoneEditText.setEnabled(true);
        phoneNumberLayout.setEnabled(true);
        phoneNumberLayout.setAlpha(1.0F);
        remainingSeconds = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void submitPhoneNumber() {
        // When validation fails, validatePhone has already written the error text, so nothing more
        // is shown here.
        if (validatePhone(phoneEditText.getText().toString())) {
            // A request is allowed once fewer than 5 seconds remain. For example, 3 seconds left
            // sends the request, while 12 seconds left shows a wait toast instead.
            if (remainingSeconds < 5) {
                requestPhoneVerification(phoneEditText.getText().toString());
            } else {
                Toast.makeText(getActivity(), "لطفا تا اتمام زمان، منتظر باشید", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Each call stores a new timer in countDownTimer: 60 000 ms in total with a tick every 1 000
     * ms. The text shown comes from remainingSeconds, not from the tick argument.
     */
    private void startResendCountdown() {

        timerTextView.setVisibility(View.VISIBLE);
        // creating count down timer to avoid connect to server while waiting
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // The value is split into minutes and seconds, so 75 becomes 01:15 and the
                // starting value of 60 becomes 01:00. Formatting with the "fa" locale renders the
                // digits for that locale.
                int minutes = remainingSeconds / 60;
                int seconds = remainingSeconds % 60;
                // converting the remaining seconds to minutes and seconds
                String timeRemaining = String.format(new Locale("fa"), "%02d:%02d", minutes, seconds);
                // updating the timer view
                timerTextView.setText(timeRemaining);

                // Decremented after the text is set, so the first tick shows the full starting
                // value.
                remainingSeconds--;
            }

            @Override
            public void onFinish() {
                // count down finished
                timerTextView.setText(String.format(new Locale("fa"), "%02d:%02d", 0, 0));
                // hide the timer
                timerTextView.setVisibility(View.GONE);
                // Once the time is up, the continue button is swapped for the resend button.
                showResendState();
            }
        }.start();
    }

    private void verifyCode() {
        // Clears any earlier error before the request. The outcome arrives only through one of the
        // three callbacks below.
        errorTextView.setText("");
        // sending a request to verify the code
        new VerificationRequest(getActivity()).verifyCode(phoneNumber, verificationCodeEditText.getText().toString(), new VerificationRequest.VerificationCallback() {
            @Override
            public void onError() {
                // On a rejected code, the message is shown and both the message and the code field
                // shake. The entered code is kept as it is.
                errorTextView.setText(getString(R.string.invalid_verification_code));
                // shake error text
                errorTextView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                // shake verification code edit text
                verificationCodeEditText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
            }

            @Override
            public void onRegisteredUser(VerificationRequest.VerificationResponse response) {
                // if activity is finishing, do not continue this event
                if (RegisterAndLoginActivity.this.isFinishing()) {
                    return;
                }
                AppUtils.trackEvent(getActivity(), R.string.adjust_event_token_login, "phone", phoneNumber);
                // A known user goes on to profile loading, which leads to MainActivity.
                loginUser();
            }

            @Override
            public void onUnregisteredUser(VerificationRequest.VerificationResponse response) {
                // if activity is finishing, do not continue this event
                if (isFinishing()) {
                    return;
                }
                AppUtils.trackEvent(getActivity(), R.string.adjust_event_token_register, "phone", phoneNumber);
                AppUtils.trackEvent(getActivity(), R.string.adjust_event_token_register_2, "phone", phoneNumber);
                // An unknown user continues registration with the phone number passed as an extra.
                // finish() keeps back from returning to this screen.
                Intent intent = new Intent(getActivity(), NameAndInvitationCodeActivity.class);
                intent.putExtra("asoiduwo", phoneNumber);
                startIntent(intent);
                finish();
            }

        }, this).execute();
    }

    /**
     * Called only after a successful phone check. The loading view stays up until the credit
     * arrives. The credit is stored in the session settings before the countdown begins.
     */
    private void fetchCreditAndStartCountdown() {
        loadingView.setVisibility(View.VISIBLE);
        new CreditSumRequest(this).loadCreditSum(phoneNumber, new CreditSumRequest.CreditCallback() {
            @Override
            public void onCreditSum(int credit) {
                loadingView.setVisibility(View.GONE);
                session.getSettings().setUserCredit(credit);
                // starting count down for resend request
                remainingSeconds = 60;
                startResendCountdown();
            }
        }, this).execute();
    }

    private void loginUser() {
        // All three buttons are disabled while the profile loads, so a second tap cannot start
        // another request.
        loadingView.setVisibility(View.VISIBLE);
        getVerificationCodeButton.setEnabled(false);
        continueButton.setEnabled(false);
        resendVerificationCodeButton.setEnabled(false);

        // fetching user profile from server
        new ProfileRequest(this).loadProfile(phoneNumber, new ProfileRequest.ProfileCallback() {

            // Shared by both outcomes. It hides the loading view and re-enables every button that
            // loginUser disabled.
            private void enableButtons() {
                getVerificationCodeButton.setEnabled(true);
                continueButton.setEnabled(true);
                resendVerificationCodeButton.setEnabled(true);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNoProfile() {
                enableButtons();
                // user was not found
                getActivity().showMessage("", getString(R.string.user_not_found)).show();
            }

            @Override
            public void onProfile(UserProfile profile) {
                enableButtons();
                // Fills the session from the profile and the verified number and saves it before
                // MainActivity opens, so the next screen reads the logged-in user.
                session.copyFrom(profile, phoneNumber);
                session.save();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startIntent(intent);
                finish();
            }
        }, this).execute();
    }

    /** Restores the activity saved state.
     * @param savedInstanceState activity saved state
     */
    private void restoreState(Bundle savedInstanceState) {
        // The bundle is null on first creation, leaving the field defaults. The keys match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // restoring class fields values if available
            phoneNumber = savedInstanceState.getString("mPhoneNumber", "");
            remainingSeconds = savedInstanceState.getInt("mTimer", 0);
        }
    }

    /**
     * Left empty, so no update check runs from this screen.
     */
    @Override
    public void checkUpdates() {
        // override base checking updates method as this activity is just for some first steps
    }

    @Override
    public void onBackPressed() {
        // on the verification steps, back returns to the phone number step
        if (authStep == 3 || authStep == 2) {
            showPhoneState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists, because it only sets fields.
        restoreState(savedInstanceState);

        // setting the content layout
        setContentView(R.layout.activity_register_and_login);

        // getting the session instance
        session = AppSession.getInstance(this);

        // The App Indexing client is connected in onStart and disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API)
                .build();

        // initialing unique views
        initTimerView(this);
        initErrorView(this);
        initPhoneField(this);
        initVerificationField(this);
        initGetCodeButton(this);
        initContinueButton(this);
        initResendButton(this);
        initSupportButton(this);
        initInviteCodeField(this);
        initLoadingView(this);
        showPhoneState();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when both the service and the connection are set. The timer is cancelled so
        // that onFinish cannot change views of a destroyed activity.
        if (speedService != null && serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // saving class fields values
        outState.putString("mPhoneNumber", phoneNumber);
        // Read back under the same keys by restoreState.
        outState.putInt("mTimer", remainingSeconds);
        // method super call
        super.onSaveInstanceState(outState);
    }

    private void initSupportButton(BaseActivity activity) {
        findViewById(R.id.contactToSupportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ir.melnovio.ui.AppUtils.getInstance().callSupport(getActivity());
            }
        });
    }

    private void initLoadingView(BaseActivity activity) {
        // loadingView is not declared in this class; it is inherited from BaseActivity and
        // assigned here. It starts hidden.
        loadingView = activity.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
    }

    private void initInviteCodeField(BaseActivity activity) {
        inviteCodeEditText = (EditText) activity.findViewById(R.id.inviteCodeEditText);
    }

    private void initResendButton(BaseActivity activity) {
        resendVerificationCodeButton = (Button) activity.findViewById(R.id.resendVerificationCodeButton);
        // Resend goes through submitPhoneNumber, so it follows the same validation and wait rules
        // as the first request.
        resendVerificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhoneNumber();
            }
        });
    }

    /**
     * Accepts only an 11-character string starting with "09". For example, "09123456789" passes,
     * while "0912345678" (10 characters) and "08123456789" fail. The method also sets or clears
     * errorTextView.
     */
    private boolean validatePhone(String text) {

        if (text.length() == 11) {

            if (text.length() == 0) {
                errorTextView.setText("لطفا فیلد شماره تلفن را پر کنید");
            } else if (text.startsWith("09")) {
                errorTextView.setText("");
                return true;
            } else {
                errorTextView.setText("شماره وارد شده معتبر نیست");
            }

        } else {
            errorTextView.setText("شماره وارد شده معتبر نیست");
        }
        return false;

    }

    @Override
    public void onStart() {
        super.onStart();
        // starting the App Indexing API session
        googleApiClient.connect();
        // The indexing session begins right after connect is requested, using the action from
        // getIndexApiAction.
        AppIndex.AppIndexApi.start(googleApiClient, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // ending the App Indexing API session
        AppIndex.AppIndexApi.end(googleApiClient, getIndexApiAction());
        googleApiClient.disconnect();
    }

    /** Initializes the error view.
     * @param activity activity instance */
    private void initErrorView(BaseActivity activity) {
        errorTextView = (TextView) activity.findViewById(R.id.errorTextView);
        errorTextView.setText("");
    }

    /** Initializes the timer view.
     * @param activity activity instance */
    private void initTimerView(BaseActivity activity) {
        timerTextView = (TextView) activity.findViewById(R.id.timerTextView);
        timerTextView.setVisibility(View.GONE);
    }

    /** Initializes the phone field.
     * @param activity activity instance */
    private void initPhoneField(BaseActivity activity) {
        phoneNumberLayout = activity.findViewById(R.id.phoneNumberLayout);
        phoneNumberLayout.setVisibility(View.VISIBLE);
        phoneEditText = (EditText) activity.findViewById(R.id.edtPhoneNumber);
        phoneEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Returning false leaves every key event unconsumed, so the field handles input
                // normally.
                return false;
            }
        });
    }

    /** Initializes the verification field.
     * @param activity activity instance */
    private void initVerificationField(BaseActivity activity) {
        verificationCodeLayout = activity.findViewById(R.id.verificationCodeLayout);
        verificationCodeEditText = (EditText) activity.findViewById(R.id.verificationCodeEditText);
        verificationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submits automatically once 5 or more characters are typed. Each further edit at
                // that length sends another verification request.
                if (verificationCodeEditText.getText().toString().length() >= 5) {
                    verifyCode();
                }
            }
        });
    }

    /** Initializes the get verification code button.
     * @param activity activity instance */
    private void initGetCodeButton(BaseActivity activity) {
        getVerificationCodeButton = (Button) activity.findViewById(R.id.getVerificationCodeButton);
        getVerificationCodeButton.setVisibility(View.VISIBLE);
        getVerificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhoneNumber();
            }
        });
    }

    /** Initializes the continue button.
     * @param activity activty instance */
    private void initContinueButton(BaseActivity activity) {
        continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setVisibility(View.GONE);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user resubmit the current code by hand, for example after a rejected
                // attempt.
                verifyCode();
            }
        });
    }

    /** Sends a phone check request to the app server.
     * @param phone login phone number */
    private void requestPhoneVerification(final String phone) {

        // disable all actions
        getVerificationCodeButton.setEnabled(false);
        // Both request buttons stay disabled until the server answers, to prevent duplicate phone
        // checks.
        resendVerificationCodeButton.setEnabled(false);
        // show loading view
        loadingView.setVisibility(View.VISIBLE);

        // first checking phone
        new PhoneCheckRequest(getActivity()).checkPhoneNumber(phone, ir.melnovio.ui.AppUtils.getInstance()
                .getDeviceId(RegisterAndLoginActivity.this), new PhoneCheckRequest.PhoneCheckCallback() {
            @Override
            public void onResult(PhoneCheckRequest.PhoneCheckResponse response) {

                // stop custom loading view
                loadingView.setVisibility(View.GONE);
                // The view switches before phoneNumber is stored. The credit request that follows
                // reads that stored number.
                showVerificationState();
                phoneNumber = phone;

                // load user credit and start the resend countdown
                fetchCreditAndStartCountdown();
            }

            @Override
            public void onError(String message) {
                // On failure the view stays on phone entry: the buttons are re-enabled and the
                // server's message is shown.
                loadingView.setVisibility(View.GONE);
                getVerificationCodeButton.setEnabled(true);
                resendVerificationCodeButton.setEnabled(true);
                getActivity().showMessage("", message).show();
            }

        }, this).execute();

    }

    /**
     * Builds the view action that onStart and onStop pass to the App Indexing API, naming the page
     * and its URL.
     */
    public Action getIndexApiAction() {
        String url = "http://[ENTER-YOUR-URL-HERE]";
        Thing object = new Thing.Builder()
                .setName("RegisterAndLogin Page")
                .setUrl(Uri.parse(url))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }
}

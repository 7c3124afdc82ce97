/*
 * Collects a first name, a last name and an optional invite code for the phone number passed in
 * the intent, and submits them. On success it loads the user's profile, saves it to the session
 * and moves on to SplashScreenActivity. submitRegistration disables the submit button and shows
 * the loading bar. The onRequestFinished override, which runs at the end of each request, enables
 * the button again and hides the bar. That keeps a second submit from starting while one is in
 * flight.
 */
package ir.melnovio.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.melnovio.api.ApiClient;
import ir.melnovio.api.InvitationRequest;
import ir.melnovio.api.ProfileRequest;
import ir.melnovio.model.UserProfile;
import ir.speedapp.user.R;

public class NameAndInvitationCodeActivity extends BaseActivity {

    private EditText inviteCodeEdit;
    private TextView errorText;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private Button submitButton;
    private ProgressBar loadingBar;
    private String phoneNumber;

    /**
     * Only an exact empty string fails, so a name of spaces passes. The first failing field gets
     * the error and the check stops there, so at most one error shows. The invite code is not
     * checked and may be empty.
     */
    private boolean validateInputs() {
        if ("".equals(firstNameEdit.getText().toString())) {
            firstNameEdit.setError(getString(R.string.first_name_is_empty));
            return false;
        }
        if ("".equals(lastNameEdit.getText().toString())) {
            lastNameEdit.setError(getString(R.string.last_name_is_empty));
            return false;
        }
        return true;
    }

    private void submitRegistration() {
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        String inviteCode = inviteCodeEdit.getText().toString();
        loadingBar.setVisibility(View.VISIBLE);
        // Disabled to stop duplicate submissions. The button is enabled again only by
        // onRequestFinished, not on onError.
        submitButton.setEnabled(false);
        new InvitationRequest(getActivity()).submitInvitation(
                phoneNumber,
                firstName,
                lastName,
                inviteCode,
                new InvitationRequest.InvitationCallback() {
                    @Override
                    public void onSuccess() {
                        // A successful submit leads straight to loading the profile for the same
                        // phone number.
                        fetchProfile();
                    }

                    @Override
                    public void onError(String message) {
                        // onRequestFinished, which ApiClient calls before this, has already hidden the
                        // loading bar and enabled the button again.
                        errorText.setText(message);
                        errorText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                    }
                },
                NameAndInvitationCodeActivity.this
        ).execute();
    }

    /**
     * Shows the loading bar for the profile request. onRequestFinished hides it again when this
     * request ends.
     */
    private void fetchProfile() {
        loadingBar.setVisibility(View.VISIBLE);
        new ProfileRequest(this).loadProfile(phoneNumber, new ProfileRequest.ProfileCallback() {
            @Override
            public void onProfile(UserProfile profile) {
                showLoading();
                // Copies the loaded profile into the session with the phone number and saves it
                // before leaving. finish removes this screen, so back does not return to it.
                manager.copyFrom(profile, phoneNumber);
                manager.save();
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                startIntent(intent);
                finish();
            }

            @Override
            public void onNoProfile() {
                // The user stays on this screen; onRequestFinished has enabled the button again.
                loadingBar.setVisibility(View.GONE);
                getActivity().showMessage("", getString(R.string.user_not_found)).show();
            }

            // Helper local to this callback. It sets the loading bar visible again.
            private void showLoading() {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }, this).execute();
    }

    /**
     * Looks the button up through the given activity. A tap submits only when validateInputs
     * passes.
     */
    private void initSubmitButton(BaseActivity baseActivity) {
        submitButton = baseActivity.findViewById(R.id.letsGoButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    submitRegistration();
                }
            }
        });
    }

    /**
     * Runs for both the invitation request and the profile request.
     */
    @Override
    public void onRequestFinished(ApiClient apiClient) {
        super.onRequestFinished(apiClient);
        submitButton.setEnabled(true);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phone number from the intent. It is null if the extra is missing, and it is passed
        // on to both requests.
        phoneNumber = getIntent().getStringExtra("asoiduwo");
        setContentView(R.layout.activity_name_and_invitation_code);
        errorText = (TextView) findViewById(R.id.errorTextView);
        errorText.setText("");
        firstNameEdit = findViewById(R.id.nameEditText);
        lastNameEdit = findViewById(R.id.familyEditText);
        inviteCodeEdit = findViewById(R.id.inviteCodeEditText);
        loadingBar = findViewById(R.id.loadingView);
        loadingBar.setVisibility(View.GONE);
        initSubmitButton(this);
    }
}

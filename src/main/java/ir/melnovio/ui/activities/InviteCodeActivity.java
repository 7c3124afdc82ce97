/*
 * Reads the invitation code from the session settings, shows it, and shares it as plain text
 * through the system chooser.
 */
package ir.melnovio.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.speedapp.user.R;

/**
 * Shows the user's invitation code and shares it.
 */
public class InviteCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        // The code is read once in onCreate and captured by the share listener, so a later change
        // in the settings is not seen until the screen is recreated.
        final String code = manager.getSettings().getInvitationCode();
        ((TextView) findViewById(R.id.inviteCodeTextView)).setText(code);
        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the app name, a colon and a space, then the code.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": " + code);
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            }
        });
    }
}

/*
 * Walks the login screen end to end against the test server. askCode types a phone number, waits
 * for the code field and fetches the code the server texted. A known number goes straight to
 * MainActivity, and an unknown one goes to the name and invite code screen. A bad number, a wrong
 * code, an empty last name or an unknown invite code each leave the user on a screen showing an
 * error.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import ir.melnovio.model.AppSession;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.NameAndInvitationCodeActivity;
import ir.melnovio.ui.activities.RegisterAndLoginActivity;
import ir.speedapp.user.R;

/** Jobs 2 and 3: logging in with a phone number and a texted code, and signing up. */
public class LoginTest extends AppTest {

    /**
     * The code layout showing means the server took the request; the server keeps the code it
     * texted to each phone.
     */
    private String askCode(String phone) {
        launchTo(RegisterAndLoginActivity.class);
        type(R.id.edtPhoneNumber, phone);
        click(R.id.getVerificationCodeButton);
        assertTrue(device.until(() -> view(R.id.verificationCodeLayout).getVisibility() == View.VISIBLE, 10));
        return server.textedCode(phone);
    }

    @Test
    public void registeredUserLogsInWithTheTextedCode() {
        // loggedIn registers the user and saves a session; reset() then clears the session, so the
        // launch lands on login with a number the server knows.
        String phone = loggedIn().get("phonenumber").getAsString();
        AppSession.getInstance(device.app).reset();
        type(R.id.verificationCodeEditText, askCode(phone));
        waitFor(MainActivity.class);
        assertEquals(phone, AppSession.getInstance(device.app).getSettings().getPhoneNumber());
    }

    @Test
    public void newUserSignsUpWithNameAndInviteCode() {
        // The first user only supplies a real invite code; after the reset, the device logs in
        // with a phone the server has never seen.
        String inviter = loggedIn().get("InviteCode").getAsString();
        AppSession.getInstance(device.app).reset();
        String phone = newPhone();
        type(R.id.verificationCodeEditText, askCode(phone));
        waitFor(NameAndInvitationCodeActivity.class);
        type(R.id.nameEditText, "رضا");
        type(R.id.familyEditText, "کریمی");
        type(R.id.inviteCodeEditText, inviter);
        click(R.id.letsGoButton);
        waitFor(MainActivity.class);
        assertEquals("رضا کریمی", AppSession.getInstance(device.app).getSettings().getFullName());
    }

    @Test
    public void badPhoneNumbersAreRefusedBeforeAnyRequest() {
        launchTo(RegisterAndLoginActivity.class);
        // The first number has ten digits and the second starts with 08; the screen must refuse
        // both before asking for a code.
        for (String phone : new String[]{"0912123456", "08121234567"}) {
            type(R.id.edtPhoneNumber, phone);
            click(R.id.getVerificationCodeButton);
            assertEquals("شماره وارد شده معتبر نیست", text(R.id.errorTextView));
        }
        assertFalse(view(R.id.verificationCodeLayout).isShown());
    }

    @Test
    public void wrongCodeIsShownAndBackReturnsToThePhone() {
        String phone = newPhone();
        String code = askCode(phone);
        // Picks whichever of 00000 and 11111 differs from the texted code, so the typed code is
        // wrong.
        type(R.id.verificationCodeEditText, code.equals("00000") ? "11111" : "00000");
        assertTrue(device.until(() -> text(R.id.errorTextView).equals(device.app.getString(R.string.invalid_verification_code)), 10));
        // Back from the code step must show the request button again and re-enable the phone
        // field.
        device.current().onBackPressed();
        assertTrue(view(R.id.getVerificationCodeButton).isShown());
        assertTrue(view(R.id.edtPhoneNumber).isEnabled());
    }

    @Test
    public void emptyNameAndUnknownInviteCodeAreRefused() {
        String phone = newPhone();
        type(R.id.verificationCodeEditText, askCode(phone));
        waitFor(NameAndInvitationCodeActivity.class);
        type(R.id.nameEditText, "رضا");
        // With the last name left empty, the error is set on the family field.
        click(R.id.letsGoButton);
        assertEquals(device.app.getString(R.string.last_name_is_empty), ((android.widget.EditText) view(R.id.familyEditText)).getError());
        type(R.id.familyEditText, "کریمی");
        type(R.id.inviteCodeEditText, "NOPE");
        click(R.id.letsGoButton);
        assertTrue(device.until(() -> text(R.id.errorTextView).equals("کد معرف معتبر نیست"), 10));
        // After the server refuses the invite code, the button is enabled again so the user can
        // retry.
        assertTrue(view(R.id.letsGoButton).isEnabled());
    }
}

/*
 * Lets the user edit a name, a family name, an email, a birthday and a user type, 1, 2 or 3,
 * picked by tapping one of three layouts. Fields are filled from the AppSession settings. The
 * chosen type is kept in gender, and the three pickers are joined into a zero-padded birth date. A
 * copy of the saved profile with the edits is sent to the server, and the session is updated only
 * when the server reports success. The phone field is filled from the session and disabled on
 * every path through fillFields.
 */
package ir.melnovio.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import ir.melnovio.api.SendProfileRequest;
import ir.melnovio.model.AppSession;
import ir.melnovio.model.UserProfile;
import ir.speedapp.user.R;

public class ProfileEditorActivity extends BaseActivity {

    private Button doneButton;
    private LinearLayout femaleLayout;
    private LinearLayout maleLayout;
    private LinearLayout companyLayout;
    private EditText nameEdit;
    private EditText familyEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private MaterialNumberPicker monthPicker;
    private MaterialNumberPicker dayPicker;
    private MaterialNumberPicker yearPicker;

    /**
     * Starts at the saved user type, or 1, male, when none is saved.
     */
    private int gender = 1;
    private String birthDate;
    private AppSession userSession;

    /**
     * Fills the editable fields only when a first name is saved. Otherwise only the phone field is
     * set.
     */
    private void fillFields() {

        if (!userSession.getSettings().getFirstName().isEmpty()) {
            nameEdit.setText(getFirstNameText());

            familyEdit.setText(getLastNameText());

            emailEdit.setText(getEmailText());

            // Parts are year, month and day. Each must parse as an integer, or parseInt throws
            // NumberFormatException.
            String[] birthday = getBirthdayParts();
            yearPicker.setValue(Integer.parseInt(birthday[0]));
            monthPicker.setValue(Integer.parseInt(birthday[1]));
            dayPicker.setValue(Integer.parseInt(birthday[2]));

            // Highlights the saved type's layout and sets the same hints and family-field state
            // that the click handlers use. Type 3 disables the family field. gender itself is set
            // in onCreate, not here.
            switch (userSession.getSettings().getUserType()) {
                case 1:
                    maleLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                    femaleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    companyLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    nameEdit.setHint("نام");
                    familyEdit.setHint("نام خانوادگی");
                    familyEdit.setEnabled(true);
                    break;

                case 2:
                    maleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    femaleLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                    companyLayout.setBackgroundColor(Color.parseColor("#ffffff"));

                    nameEdit.setHint("نام");
                    familyEdit.setHint("نام خانوادگی");
                    familyEdit.setEnabled(true);
                    break;
                case 3:
                    maleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    femaleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    companyLayout.setBackgroundColor(Color.parseColor("#eeeeee"));

                    nameEdit.setHint("نام شرکت");
                    familyEdit.setHint("");
                    familyEdit.setEnabled(false);

                    phoneEdit.setText(AppSession.getInstance(this).getSettings().getPhoneNumber());
                    phoneEdit.setEnabled(false);
                    return;
                default:
                    phoneEdit.setText(AppSession.getInstance(this).getSettings().getPhoneNumber());
                    phoneEdit.setEnabled(false);
                    return;
            }

        }
        phoneEdit.setText(AppSession.getInstance(this).getSettings().getPhoneNumber());
        phoneEdit.setEnabled(false);
    }

    /**
     * A stored literal "null" shows as an empty field. The same holds for both name getters below.
     */
    private String getEmailText() {
        String email = userSession.getSettings().getEmail();
        return email.equals("null") ? "" : email;
    }

    /**
     * A birthday without "/" falls back to "1370/1/1", giving year 1370, month 1, day 1. Example:
     * "1365/12/3" splits into "1365", "12" and "3".
     */
    private String[] getBirthdayParts() {
        String birthday = userSession.getSettings().getBirthday();
        birthday = birthday.contains("/") ? birthday : "1370/1/1";
        return birthday.split("/");
    }

    private String getLastNameText() {
        String family = userSession.getSettings().getLastName();
        return family.equals("null") ? "" : family;
    }

    private String getFirstNameText() {
        String name = userSession.getSettings().getFirstName();
        return name.equals("null") ? "" : name;
    }

    /**
     * Also wires the done button. Each type layout sets gender and repeats the highlighting from
     * fillFields. Choosing company disables the family field but keeps its text, which is still
     * sent.
     */
    private void setGenderListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 1;
                maleLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                femaleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                companyLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                nameEdit.setHint("نام");
                familyEdit.setHint("نام خانوادگی");
                familyEdit.setEnabled(true);
            }
        });
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 2;
                maleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                femaleLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                companyLayout.setBackgroundColor(Color.parseColor("#ffffff"));

                nameEdit.setHint("نام");
                familyEdit.setHint("نام خانوادگی");
                familyEdit.setEnabled(true);
            }
        });
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = 3;
                maleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                femaleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                companyLayout.setBackgroundColor(Color.parseColor("#eeeeee"));

                nameEdit.setHint("نام شرکت");
                familyEdit.setHint("");
                familyEdit.setEnabled(false);

            }
        });
    }

    /**
     * Reads the fields and builds birthDate, which submitProfile reads from the field.
     */
    private void saveProfile() {
        String phoneNumber = phoneEdit.getText().toString();
        String firstName = nameEdit.getText().toString();
        String lastName = familyEdit.getText().toString();
        String email = emailEdit.getText().toString();

        // zero-pad single-digit month and day
        if (monthPicker.getValue() <= 9 && dayPicker.getValue() <= 9) {
            // Example: year 1370, month 3, day 12 takes the third branch and gives "1370/03/12".
            // Month 3 and day 5 take this branch and give "1370/03/05".
            birthDate = yearPicker.getValue() + "/0" + monthPicker.getValue() + "/0" + dayPicker.getValue();
        } else if (monthPicker.getValue() > 9 && dayPicker.getValue() <= 9) {
            birthDate = yearPicker.getValue() + "/" + monthPicker.getValue() + "/0" + dayPicker.getValue();
        } else if (monthPicker.getValue() <= 9 && dayPicker.getValue() > 9) {
            birthDate = yearPicker.getValue() + "/0" + monthPicker.getValue() + "/" + dayPicker.getValue();
        } else {
            birthDate = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
        }

        submitProfile(firstName, lastName, email, phoneNumber);
    }

    /**
     * Must run before fillFields and setGenderListeners, which use these views.
     */
    private void bindViews() {
        doneButton = (Button) findViewById(R.id.profile_editor_btn_done);
        maleLayout = (LinearLayout) findViewById(R.id.profile_editor_lyt_man);
        femaleLayout = (LinearLayout) findViewById(R.id.profile_editor_lyt_woman);
        companyLayout = (LinearLayout) findViewById(R.id.profile_editor_lyt_company);
        nameEdit = (EditText) findViewById(R.id.profile_editor_edt_name);
        familyEdit = (EditText) findViewById(R.id.profile_editor_edt_family);
        phoneEdit = (EditText) findViewById(R.id.profile_editor_edt_phone);
        emailEdit = (EditText) findViewById(R.id.profile_editor_edt_email);
        dayPicker = (MaterialNumberPicker) findViewById(R.id.profile_editor_picker_day);
        monthPicker = (MaterialNumberPicker) findViewById(R.id.profile_editor_picker_month);
        yearPicker = (MaterialNumberPicker) findViewById(R.id.profile_editor_picker_year);
    }

    /**
     * Sends the edited profile; the saved one takes it over once the server accepts it.
     */
    private void submitProfile(String name, String family, String email, String phoneNumber) {
        showProgress(getString(R.string.connecting_to_server));
        final UserProfile profile = new UserProfile();
        // Starts from the saved settings, so values this screen does not edit keep their saved
        // values in what is sent.
        profile.copyFrom(userSession.getSettings());
        profile.setPhoneNumber(phoneNumber);
        profile.setFirstName(name);
        profile.setLastName(family);
        profile.setEmail(email);
        profile.setBirthday(birthDate);
        profile.setUserType(gender);
        new SendProfileRequest(this).sendProfile(profile, new SendProfileRequest.SendProfileCallback() {
            @Override
            public void onSuccess() {
                // Only a successful send updates and saves the session and closes the screen.
                // Otherwise the saved profile stays as it was.
                userSession.getSettings().copyFrom(profile);
                userSession.save();
                finish();
            }
        }, this).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = AppSession.getInstance(this);
        // A saved type of 0 counts as none and keeps the default of 1.
        if (userSession.getSettings().getUserType() != 0) gender = userSession.getSettings().getUserType();
        setContentView(R.layout.activity_profile_editor);
        bindViews();
        fillFields();
        setGenderListeners();
    }


}

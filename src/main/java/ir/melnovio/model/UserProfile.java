/*
 * Holds the signed-in user's profile as one Gson JSON string in default shared preferences: save()
 * writes it and load() reads it back. Six string getters normalize on read, turning null or the
 * text "null" in any letter case into "" and writing that back into the field; getBirthday
 * substitutes a default instead. getUsername and getPassword reuse the phone number and user id,
 * and copyFrom fills an existing instance from another.
 */
package ir.melnovio.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.speedapp.user.R;

public class UserProfile {
    @SerializedName("userId")
    private String userId;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("userCredit")
    private int userCredit;

    @SerializedName("userType")
    private int userType;

    @SerializedName("phoneNumberFix")
    private String phoneNumberFix;

    @SerializedName("address")
    private String address;

    @SerializedName("invitationCode")
    private String invitationCode;

    @SerializedName("birthday")
    private String birthday;

    public UserProfile() {
    }

    public String getPhoneNumberFix() {
        if (phoneNumberFix == null)
            phoneNumberFix = "";

        // Example: a stored "NULL" or "null" becomes "", and the field keeps "" from then on.
        if ("null".equals(phoneNumberFix.toLowerCase()))
            phoneNumberFix = "";
        return phoneNumberFix;
    }

    public void setPhoneNumberFix(String phoneNumberFix) {
        this.phoneNumberFix = phoneNumberFix;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getAddress() {
        if (address == null)
            address = "";

        if ("null".equals(address.toLowerCase()))
            address = "";

        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        if (phoneNumber == null)
            phoneNumber = "";

        if ("null".equals(phoneNumber.toLowerCase()))
            phoneNumber = "";

        return phoneNumber;
    }

    public boolean hasPhoneNumber() {
        // getPhoneNumber never returns null, so this is true exactly when the number is non-empty
        // after normalization.
        return getPhoneNumber() != null && !getPhoneNumber().isEmpty();
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public static String getUserTypeLabel(Context context, int userType) {
        int resName = R.string.male;
        // 1, 2 and 3 map to the male, female and company strings; any other value, 0 included,
        // maps to unknown. The switch overwrites the initial value in every case.
        switch (userType) {
            default:
                resName = R.string.unknown;
                break;
            case 1:
                resName = R.string.male;
                break;
            case 2:
                resName = R.string.female;
                break;
            case 3:
                resName = R.string.company;
                break;
        }

        return context.getString(resName);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {

        if (firstName == null) {
            firstName = "";
        }

        if ("null".equals(firstName.toLowerCase()))
            firstName = "";

        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {

        if (lastName == null) {
            lastName = "";
        }

        if ("null".equals(lastName.toLowerCase()))
            lastName = "";

        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthday() {

        // A null or empty birthday is replaced by a constant default string, which is also stored
        // in the field.
        if (birthday == null || birthday.isEmpty())
            birthday = "1370/1/1";

        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {

        if (email == null) {
            email = "";
        }

        if ("null".equals(email.toLowerCase()))
            email = "";

        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUserCredit() {
        return userCredit;
    }

    public String getFullName() {
        // Empty parts keep the separator: a first name alone yields that name followed by a space,
        // and two empty names yield " ".
        return getFirstName() + " " + getLastName();
    }

    public boolean isNameMissing() {
        // Uses the normalized getters, so a name stored as "null" counts as missing.
        return getFirstName().isEmpty() || getLastName().isEmpty();
    }

    /**
     * The live-connection (XMPP) account: the phone number, with the user id as its password.
     */
    public String getUsername() {
        return getPhoneNumber();
    }

    public String getPassword() {
        return getUserId();
    }

    public void setUserCredit(int userCredit) {
        this.userCredit = userCredit;
    }

    public void save(Context context) {
        // Gson serializes the fields, not the getters, so values are stored as they are unless a
        // getter already normalized them, and null fields are left out; an unchanged JSON string
        // skips the commit.
        String json = new Gson().toJson(this);
        String oldUser = PreferenceManager.getDefaultSharedPreferences(context).getString("GLOBAL_USER_DATA", "");
        if (oldUser.equals(json))
            return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("GLOBAL_USER_DATA", json).commit();
    }

    public static UserProfile load(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("GLOBAL_USER_DATA", "");

        // An empty stored string makes Gson return null, which becomes a new profile with null
        // strings and zero numbers.
        UserProfile info = new Gson().fromJson(json, UserProfile.class);

        if (info == null) {
            return new UserProfile();
        }
        return info;
    }

    public void copyFrom(UserProfile profile) {
        // Copies through the source's getters, so this instance gets "" instead of null and the
        // default birthday where the source had none; phone number and credit are not copied and
        // keep their current values.
        setUserId(profile.getUserId());
        setFirstName(profile.getFirstName());
        setLastName(profile.getLastName());
        setEmail(profile.getEmail());
        setUserType(profile.getUserType());
        setPhoneNumberFix(profile.getPhoneNumberFix());
        setAddress(profile.getAddress());
        setBirthday(profile.getBirthday());
        setInvitationCode(profile.getInvitationCode());
    }
}

/*
 * Keeps the assigned driver's profile as one shared instance, restored from the JSON string stored
 * under GLOBAL_BIKE_DATA in the default preferences. Getters hide missing values: text comes back
 * as "" instead of null or the text "null", coordinates and rating as 0, and the plate splits into
 * two parts with placeholder text when it is too short.
 */
package ir.melnovio.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.api.ApiClient;
import ir.speedapp.user.R;

public class Driver {

    private static Driver instance;

    @SerializedName("id")
    private int driverId;
    @SerializedName("nmae")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("image")
    private String image;
    @SerializedName("plaque")
    private String plaque;
    @SerializedName("lat")
    private Double latitude;
    @SerializedName("long_")
    private Double longitude;
    @SerializedName("MotorcycleModels")
    private String motorcycleModel;
    @SerializedName("tell")
    private String phone;
    @SerializedName("rates")
    private Float rating;
    @SerializedName("votes")
    private int voteCount;

    /**
     * Reads the stored JSON only while no instance exists; an empty or absent string makes Gson
     * return null, and a blank Driver is used instead.
     */
    public static Driver getInstance(Context context) {
        if (instance == null) {
            String data = PreferenceManager.getDefaultSharedPreferences(context).getString("GLOBAL_BIKE_DATA", "");
            instance = new Gson().fromJson(data, Driver.class);
        }
        if (instance == null) {
            instance = new Driver();
        }
        return instance;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * getFullName always contains the middle space, so trim is what lets two empty names fall back
     * to the unknown label.
     */
    public String getFullNameOrUnknown(Context context) {
        String name = getFullName().trim();
        if (name.isEmpty()) {
            name = context.getString(R.string.unknown);
        }
        return name;
    }

    public String getFirstName() {
        return firstName == null || firstName.equals("null") ? "" : firstName;
    }

    public String getMotorcycleModelOrUnknown(Context context) {
        String model = getMotorcycleModel();
        if (model.isEmpty()) {
            model = context.getString(R.string.unknown);
        }
        return model;
    }

    public String getLastName() {
        return lastName == null || lastName.equals("null") ? "" : lastName;
    }

    public String getImageUrl() {
        return ApiClient.getBaseUrl() + "/" + image;
    }

    /**
     * Writes an empty string with commit; the in-memory instance keeps its data.
     */
    public void clearSavedData(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("GLOBAL_BIKE_DATA", "").commit();
    }

    /**
     * First three characters, or "###" when plaque is null or shorter than three. Example:
     * "1234567" gives "123".
     */
    public String getPlateStart() {
        String start = "###";
        try {
            start = plaque.substring(0, 3);
        } catch (Exception ignored) {
        }
        return start;
    }

    /**
     * Everything from index 4 on, so the character at index 3 belongs to neither part. Example:
     * "1234567" gives "567"; null or a length under 4 gives "#####".
     */
    public String getPlateEnd() {
        String end = "#####";
        try {
            end = plaque.substring(4);
        } catch (Exception ignored) {
        }
        return end;
    }

    /**
     * Stores "" in place of null, so later reads and the endsWith test in isMockLocation get a
     * non-null string.
     */
    public String getPhone() {
        if (phone == null) {
            phone = "";
        }
        return phone;
    }

    public float getRating() {
        if (rating == null) {
            return 0;
        } else {
            return rating;
        }
    }

    public int getVoteCount() {
        return voteCount;
    }

    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public String getMotorcycleModel() {
        return motorcycleModel == null || motorcycleModel.equals("null") ? "" : motorcycleModel;
    }

    public int getId() {
        return driverId;
    }

    public int getDriverId() {
        return driverId;
    }

    /**
     * Boxed, but the getter never returns null: an absent value reads as 0.
     */
    public Double getLatitude() {
        return latitude == null ? 0 : latitude;
    }

    public Double getLongitude() {
        return longitude == null ? 0 : longitude;
    }
}

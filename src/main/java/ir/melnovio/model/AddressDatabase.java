/*
 * Keeps the user's saved addresses in a single SQLite table named address and maps its rows to
 * Address2 objects. The constructor opens the database writable and keeps the handle in a field
 * that every query and write shares, and getInstance hands out one cached helper. Both onCreate
 * and onUpgrade run createTable, which keeps the table when all expected columns can be selected
 * and otherwise drops it and builds it empty. Latitude and longitude are stored as text and parsed
 * back to doubles on read.
 */
package ir.melnovio.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressDatabase extends SQLiteOpenHelper {
    /**
     * Opened once in the constructor and used by every read and write; the class never closes it.
     */
    private SQLiteDatabase db;
    private static AddressDatabase instance;

    public AddressDatabase(Context context) {
        // Version 3: when the file on the device has a lower version, SQLiteOpenHelper calls
        // onUpgrade instead of onCreate.
        super(context, "favoriteAddresses", null, 3);
        // Opening here makes SQLiteOpenHelper run onCreate or onUpgrade before the constructor
        // returns, so the address table exists for every later call.
        db = getWritableDatabase();
    }

    /**
     * The lon column is TEXT; text that does not parse as a number is logged and read as 0, so one
     * bad row does not abort the whole listing.
     */
    private double readLongitude(Cursor cursor) {
        try {
            return Double.valueOf(cursor.getString(cursor.getColumnIndex("lon")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static AddressDatabase getInstance(Context context) {
        // Only the first call builds the helper; later calls return it whatever context they pass.
        if (instance == null)
            instance = new AddressDatabase(context);

        return instance;
    }

    /**
     * The where text is appended verbatim after the keyword, so callers must pass a complete SQL
     * condition such as address_type=0. No matching rows gives an empty list, and the cursor is
     * closed after the loop.
     */
    private List<Address2> queryAddresses(String where) {
        List<Address2> addresses = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM address where " + where, null);
        while (cursor.moveToNext()) {
            Address2 address = new Address2();
            address.setIndex(cursor.getInt(cursor.getColumnIndex("address_id")));
            address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            address.setAddressTitle(cursor.getString(cursor.getColumnIndex("address_title")));
            address.setHouseNo(cursor.getString(cursor.getColumnIndex("house_no")));
            address.setFloorNo(cursor.getString(cursor.getColumnIndex("floor")));
            address.setUnitNo(cursor.getString(cursor.getColumnIndex("unit")));
            address.setName(cursor.getString(cursor.getColumnIndex("user_name")));
            address.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
            address.setAddressType(cursor.getInt(cursor.getColumnIndex("address_type")));
            address.setLatitude(readLatitude(cursor));
            address.setLongitude(readLongitude(cursor));
            addresses.add(address);
        }
        cursor.close();
        return addresses;
    }

    // Probes all expected columns; if the query fails the old table is dropped and created again.
    private void createTable(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT address_id,address_title,address,lat,lon,house_no,floor,user_name,unit,phone_number,address_type,user_name FROM address", null);
        } catch (Exception e) {
            // Runs only when the probe throws, for example when the table lacks one of the listed
            // columns; on a first install the table is missing, so the probe fails and this drop
            // does nothing.
            db.execSQL("DROP TABLE  IF EXISTS address");
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        // IF NOT EXISTS keeps a table that passed the probe, rows included, and creates a fresh
        // empty one after a drop or on a first install.
        db.execSQL("CREATE  TABLE  IF NOT EXISTS address (address_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , address_title TEXT, address TEXT, house_no TEXT, floor TEXT, unit TEXT, phone_number TEXT, user_name TEXT, address_type NUMBER, lat TEXT, lon TEXT)");
    }

    private double readLatitude(Cursor cursor) {
        try {
            return Double.valueOf(cursor.getString(cursor.getColumnIndex("lat")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public List<Address2> getFavoriteAddresses() {
        // Only rows whose address_type is 0 count as favorites here.
        String where = "address_type=0";
        return queryAddresses(where);
    }

    public void deleteAddress(int addressID) {
        final String q = "DELETE FROM address WHERE address_id=" + addressID;
        db.execSQL(q);
    }

    public void insertAddress(Address2 address) {
        // address_id is left out so AUTOINCREMENT assigns it. Each value is bound through
        // String.valueOf, so a null field is stored as the text null and numbers are stored as
        // text.
        final String q = "INSERT INTO address (address_title,address,house_no,floor,unit,phone_number,user_name,address_type,lat,lon)" +
                " VALUES (?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(q, new Object[]{
                String.valueOf(address.getAddressTitle()),
                String.valueOf(address.getAddress()),
                String.valueOf(address.getHouseNo()),
                String.valueOf(address.getFloorNo()),
                String.valueOf(address.getUnitNo()),
                String.valueOf(address.getPhoneNumber()),
                String.valueOf(address.getName()),
                String.valueOf(address.getAddressType()),
                String.valueOf(address.getLatLng().latitude),
                String.valueOf(address.getLatLng().longitude)
        });
    }

    /**
     * Bound values must follow the order of the placeholders built here, which starts with address
     * and then address_title, unlike the column order in insertAddress. The row is chosen by
     * getIndex, which queryAddresses fills from address_id.
     */
    public void updateAddress(Address2 address) {
        String fields = "address=?,";
        fields += "address_title=?,";
        fields += "house_no=?,";
        fields += "floor=?,";
        fields += "unit=?,";
        fields += "phone_number=?,";
        fields += "user_name=?,";
        fields += "address_type=?,";
        fields += "lat=?,";
        fields += "lon=?";
        final String where = "address_id=" + address.getIndex();

        final String q = String.format(new Locale("en"), "UPDATE address SET %s WHERE %s", fields, where);
        db.execSQL(q, new Object[]{
                String.valueOf(address.getAddress()),
                String.valueOf(address.getAddressTitle()),
                String.valueOf(address.getHouseNo()),
                String.valueOf(address.getFloorNo()),
                String.valueOf(address.getUnitNo()),
                String.valueOf(address.getPhoneNumber()),
                String.valueOf(address.getName()),
                String.valueOf(address.getAddressType()),
                String.valueOf(address.getLatitude()),
                String.valueOf(address.getLongitude())
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate and onUpgrade share createTable, so upgrading from any older version keeps
        // existing rows whenever the old table already has every column.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
    }
}

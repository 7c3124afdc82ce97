// Part of the stand-in for the company's API server (SpeedServer): prices from the route's length
// and the trip options, and the insurance of an insured item.
package speed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Pricing {

    private Pricing() {
    }

    /**
     * 5,000 toman to start and 2,000 a kilometre along the route, rounded up to 500; a passenger
     * pays a fifth more, a sweep (round trip) runs the route twice, a big package adds 5,000 and
     * insurance 1% of the insured value.
     */
    static int price(JsonObject request) {
        JsonArray locations = request.getAsJsonArray("Locations");
        double km = 0;
        for (int i = 1; i < locations.size(); i++) {
            JsonObject a = locations.get(i - 1).getAsJsonObject();
            JsonObject b = locations.get(i).getAsJsonObject();
            km += km(a.get("Latitude").getAsDouble(), a.get("Longitude").getAsDouble(),
                    b.get("Latitude").getAsDouble(), b.get("Longitude").getAsDouble());
        }
        if (request.get("IsSweep").getAsBoolean()) km *= 2;
        double price = 5000 + 2000 * km;
        if (request.get("ExpressType").getAsInt() == 2) price *= 1.2;
        if (request.get("IsBigPack").getAsBoolean()) price += 5000;
        price += request.get("Insurance").getAsInt() / 100.0;
        return (int) Math.ceil(price / 500) * 500;
    }

    /** 1% of the item's value, 2% for an electronic item (type 1). */
    static int insurance(JsonObject request) {
        int value = request.get("itemValue").getAsInt();
        return value * (request.get("itemType").getAsInt() == 1 ? 2 : 1) / 100;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}

/*
 * Builds URLs for the region lookup host, narrowing from province to city to district to village.
 * Each level after province takes an int id as a query parameter under the key id_province,
 * id_city or id_district. A separate shipping cost query takes two place strings.
 */
package id.onex.hospitalshipment.util.api.location;

import android.net.Uri;

public class APILocation {
    private static final String BASE_URL = System.getProperty("location.base.url", "https://geodata.example");

    public String province() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-provinces.php")
                .build()
                .toString();
    }

    /**
     * A provinceId of 12 gives .../get-cities.php?id_province=12.
     */
    public String city(int provinceId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-cities.php")
                .appendQueryParameter("id_province", String.valueOf(provinceId))
                .build()
                .toString();
    }

    public String district(int cityId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-districs.php")
                .appendQueryParameter("id_city", String.valueOf(cityId))
                .build()
                .toString();
    }

    /**
     * The parameter subDistrictId is sent under the key id_district.
     */
    public String village(int subDistrictId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-villages.php")
                .appendQueryParameter("id_district", String.valueOf(subDistrictId))
                .build()
                .toString();
    }

    /**
     * from and destination are passed as given and encoded by appendQueryParameter, for example
     * .../get-ongkir.php?from=a&destination=b.
     */
    public String shippingCost(String from, String destination) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("get-ongkir.php")
                .appendQueryParameter("from", from)
                .appendQueryParameter("destination", destination)
                .build()
                .toString();
    }
}

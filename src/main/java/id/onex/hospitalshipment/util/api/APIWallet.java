/*
 * Builds URLs for the wallet service (accounts, banks, balance, transactions, products and PLN
 * purchases), plus one top-up amount lookup on the location host. Path segments come from
 * appendPath and parameters from appendQueryParameter, and both percent-encode their values. Each
 * call returns a new string without making a request, and the class keeps no state between calls.
 */
package id.onex.hospitalshipment.util.api;

import android.net.Uri;

public class APIWallet {
    private static final String BASE_URL = System.getProperty("wallet.base.url", "https://paybox.example/api");
    /**
     * Reads location.base.url with the same default as APILocation's BASE_URL, so topUpAmount
     * targets the same host as the location endpoints, and setting that property moves both.
     */
    private static final String BASE_URL_ONEX = System.getProperty("location.base.url", "https://geodata.example");

    public String city() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Account")
                .appendPath("city_list")
                .build()
                .toString();
    }

    public String create() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Account")
                .appendPath("create")
                .build()
                .toString();
    }

    /**
     * The phone number goes into the query, not the path, and is encoded; for example, "+123"
     * gives .../Account/balance?phone=%2B123.
     */
    public String balance(String phoneNumber) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Account")
                .appendPath("balance")
                .appendQueryParameter("phone", phoneNumber)
                .build()
                .toString();
    }

    public String bankList() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Bank")
                .appendPath("list")
                .build()
                .toString();
    }

    /**
     * Single-segment path on the location host, .../get-topup.php, with no query parameters.
     */
    public String topUpAmount() {
        return Uri.parse(BASE_URL_ONEX).buildUpon()
                .appendPath("get-topup.php")
                .build()
                .toString();
    }

    public String topUp() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("top_up_balance")
                .build()
                .toString();
    }

    /**
     * The query key here is phone_number, whereas balance uses phone.
     */
    public String walletHistory(String phoneNumber) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("list")
                .appendQueryParameter("phone_number", phoneNumber)
                .build()
                .toString();
    }

    public String paymentCategory() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("category_list")
                .build()
                .toString();
    }

    public String operator() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Product")
                .appendPath("product_category_list")
                .build()
                .toString();
    }

    /**
     * String.valueOf converts operatorId from an int, so category 5 with type data gives
     * .../Product/list?product_category_id=5&product_type=data. The parameters appear in the order
     * they are appended.
     */
    public String product(int operatorId, String productType) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Product")
                .appendPath("list")
                .appendQueryParameter("product_category_id", String.valueOf(operatorId))
                .appendQueryParameter("product_type", productType)
                .build()
                .toString();
    }

    public String payPulsaData() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("product_purchase")
                .build()
                .toString();
    }

    /**
     * Uses the same route as product, but fixes product_type to pln and sends no
     * product_category_id.
     */
    public String plnProduct() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Product")
                .appendPath("list")
                .appendQueryParameter("product_type", "pln")
                .build()
                .toString();
    }

    public String plnInquiry() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("pln_inquiry")
                .build()
                .toString();
    }

    public String payPln() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("pln_purchase")
                .build()
                .toString();
    }

    public String payShipment() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("Transaction")
                .appendPath("wallet_payment")
                .build()
                .toString();
    }
}

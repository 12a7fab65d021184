/*
 * Presenter for the wallet screens: it validates form input, sends JSON requests through Volley,
 * and turns the replies into spinners, lists, dialogs or screen changes. Each public method builds
 * one request, or a chain of requests, and queues it on the shared queue from RequestQueueHolder.
 * Replies are read from a "code" field, with the payload or message in "result". Lookup lists are
 * filled by the loading methods and read later by the submit methods: provinces and cities feed
 * create, and banks feed topUp. One ProgressDialog is shared by every request, and callbacks cast
 * the Context to an Activity so they can finish it after navigating.
 */
package id.onex.hospitalshipment.core.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.adapter.WalletHistoryAdapter;
import id.onex.hospitalshipment.model.Shipment;
import id.onex.hospitalshipment.model.ppob.Product;
import id.onex.hospitalshipment.model.wallet.Bank;
import id.onex.hospitalshipment.model.wallet.PaymentCategory;
import id.onex.hospitalshipment.model.wallet.WalletHistory;
import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.account.LoginActivity;
import id.onex.hospitalshipment.ui.activity.wallet.register.RegisterWalletActivity;
import id.onex.hospitalshipment.ui.activity.wallet.top_up.DetailTopUpActivity;
import id.onex.hospitalshipment.util.api.APIOneX;
import id.onex.hospitalshipment.util.api.APIWallet;
import id.onex.hospitalshipment.util.api.RequestQueueHolder;
import id.onex.hospitalshipment.util.api.location.APILocation;
import id.onex.hospitalshipment.util.api.location.LocationResponse;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context passed in must be an Activity, because success callbacks cast it to call finish().
 * The ProgressDialog and AlertDialogs built from it also need a window to attach to.
 */
public class WalletPresenter implements WalletContract.Presenter{

    private final Context mContext;
    private final WalletContract.View mView;
    private final APIWallet apiWallet;
    private final APIOneX apiOneX;
    private final APILocation apiLocation;
    /**
     * A single dialog instance is reused by every request. Overlapping requests therefore share
     * one spinner, and the first hideLoading call closes it for all of them.
     */
    private final ProgressDialog progressDialog;
    /**
     * Holds the province id and name pairs from the location API. It backs the province spinner,
     * and its index lines up with the spinner position used in onItemSelected.
     */
    private final ArrayList<LocationResponse> provinceList = new ArrayList<>();
    /**
     * Holds the cities of the selected province only. create searches it by name to turn the typed
     * city into city_id, so it must be filled before create is called.
     */
    private final ArrayList<LocationResponse> cityList = new ArrayList<>();
    /**
     * Holds the banks loaded by getDataTopUp. topUp and getSelectedBank search it by bank name, so
     * top-up only resolves a bank after that load has succeeded.
     */
    private final ArrayList<Bank> bankList = new ArrayList<>();
    /**
     * Holds the categories shown in the payment-category spinner. The ArrayAdapter keeps a
     * reference to this same list.
     */
    private final ArrayList<PaymentCategory> paymentCategoryList = new ArrayList<>();

    /**
     * The three API helpers are created here, while the request queue is looked up again on every
     * call. This means the presenter holds no queue of its own.
     */
    public WalletPresenter(Context mContext, WalletContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.apiWallet = new APIWallet();
        this.apiOneX = new APIOneX();
        this.apiLocation = new APILocation();
        progressDialog = new ProgressDialog(mContext);
    }

    @Override
    public void create(String phone, String pin, String city, String fullName) {

        // fullName is not part of this check, so it may be empty and is still sent as "name".
        if(phone.isEmpty() || pin.isEmpty() || city.isEmpty()){
            mView.message("Form tidak boleh kosong");
        } else {
            // Maps the typed city name to its id by exact, case-sensitive match. The loop has no
            // break, so if two cities share a name the last one wins. A name that is not in
            // cityList leaves cityId at 0.
            int cityId = 0;
            for(int i=0; i<cityList.size(); i++){
                if(cityList.get(i).getName().equals(city)){
                    cityId = cityList.get(i).getId();
                }
            }

            // An id of 0 means no match, so a name typed by hand that differs from the spinner
            // entries is rejected before any request is sent.
            if(cityId == 0){
                alert("Oops, silahkan memilih kota/kabupaten berdasarkan pilihan pada form");
            } else {

                try {
                    showLoading();
                    // Android Base64.DEFAULT ends its output with a newline, which trim removes.
                    // For example, the PIN "1234" encodes to "MTIzNA==\n" and is sent as
                    // "MTIzNA==".
                    byte[] encodePin = Base64.encode(pin.getBytes(), Base64.DEFAULT);
                    JSONObject body = new JSONObject();
                    body.put("phone", phone);
                    body.put("name", fullName);
                    body.put("pin", new String(encodePin).trim());
                    // city_id is sent as a string, for example "3171", not as a JSON number.
                    body.put("city_id", String.valueOf(cityId));

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiWallet.create(), body, response -> {
                        try {
                            int code = response.getInt("code");
                            String result = response.getString("result");

                            // Only code 200 opens the login screen and closes this one. For any
                            // other code in a success reply, the server's "result" text is still
                            // shown as a message.
                            if (code == 200) {
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                ((Activity) mContext).finish();
                            }

                            mView.message(result);
                            hideLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                        // On failure the server body is parsed for its "result" text. When there
                        // is no body at all, for example on a timeout, the dialog closes with no
                        // message.
                        hideLoading();
                        NetworkResponse networkResponse = error.networkResponse;

                        if (networkResponse != null && networkResponse.data != null) {
                            try {
                                String responseBody = new String(networkResponse.data);
                                JSONObject data = new JSONObject(responseBody);
                                String result = data.getString("result");

                                alert(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                        // Every wallet request carries the same key and Authorization headers,
                        // built fresh by requestHeaders each time.
                        @Override
                        public Map<String, String> getHeaders() {
                            return requestHeaders();
                        }
                    };

                    requestData(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

    }

    /**
     * Loads the provinces, then chains a city request each time a province is picked. The loading
     * dialog opened here is only closed by the city callback or by an error.
     */
    @Override
    public void getProvinceAndCity(Spinner spinnerProvince, Spinner spinnerCity) {
        showLoading();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, apiLocation.province(), null, response -> {
            // New provinces are appended without clearing the list first. Each call to this method
            // therefore adds to whatever is already stored.
            requestData(response, provinceList);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, getLocationName(provinceList));
            adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            spinnerProvince.setAdapter(adapter);
            // Android's Spinner reports its initial selection once the adapter is set, so position
            // 0 triggers the first city load. That load is what closes the dialog opened at the
            // start of this method.
            spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The list is cleared before the request is sent, so while it is in flight
                    // create sees no cities. After the reply it sees only the newly chosen
                    // province's cities.
                    cityList.clear();
                    int provinceId = provinceList.get(i).getId();

                    JsonArrayRequest requestCity = new JsonArrayRequest(Request.Method.GET, apiLocation.city(provinceId), null, response -> {
                        requestData(response, cityList);

                        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, getLocationName(cityList));
                        cityAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        spinnerCity.setAdapter(cityAdapter);
                        hideLoading();
                    }, error -> {
                        hideLoading();
                        alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                    });
                    // The initial timeout is 0 ms, combined with Volley's default retry count and
                    // backoff multiplier. The same policy is used by every request in this class.
                    requestCity.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    RequestQueue requestQueueCity = RequestQueueHolder.get(mContext.getApplicationContext());
                    requestQueueCity.add(requestCity);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }, error -> {
            hideLoading();
            alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
        });

        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueueProvince = RequestQueueHolder.get(mContext.getApplicationContext());
        requestQueueProvince.add(request);

    }

    /**
     * The menu stays hidden until a 200 reply arrives. A 400 or 404 error sends the user to wallet
     * registration, with the phone and name carried as the "phone" and "fullname" extras.
     */
    @Override
    public void getBalance(LinearLayout menu, ProgressBar progressBar, String phone, TextView textBalance, String fullName) {
        menu.setVisibility(View.GONE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiWallet.balance(phone), null, response -> {
            try {
                int code = response.getInt("code");

                // A success reply with any other code leaves both the menu hidden and the progress
                // bar visible.
                if(code == 200){
                    progressBar.setVisibility(View.GONE);
                    menu.setVisibility(View.VISIBLE);

                    JSONObject objectResult =  response.getJSONObject("result");
                    String balance = objectResult.getString("balance");
                    // Grouping uses the device locale and no decimals are kept. For example,
                    // "150000.50" parses to 150000.5 and prints as "150,000" in an English locale
                    // or "150.000" in an Indonesian one, because DecimalFormat rounds half to
                    // even.
                    NumberFormat numberFormat = new DecimalFormat("#,###");

                    textBalance.setText(numberFormat.format(Double.parseDouble(balance)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            NetworkResponse networkResponse = error.networkResponse;

            if(networkResponse != null && networkResponse.data != null) {
                try {
                    String responseBody = new String(networkResponse.data);
                    JSONObject data = new JSONObject(responseBody);
                    int code = data.getInt("code");
                    String result = data.getString("result");

                    // Both codes are treated as meaning that no wallet exists for this phone
                    // number. Any other error code shows the server's "result" text instead.
                    if(code == 404 || code == 400){
                        Intent intent = new Intent(mContext, RegisterWalletActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("fullname", fullName);

                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    } else {
                        alert(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };

        requestData(request);
    }

    /**
     * Two requests run in sequence. The bank list comes first, and the top-up amounts are only
     * requested after the banks return code 200. The layout becomes visible only when the amounts
     * arrive, so a failed amount request leaves the form hidden.
     */
    @Override
    public void getDataTopUp(Spinner spinnerListBank, Spinner spinnerTopUpAmount, LinearLayout linearLayout, ProgressBar progressBar) {
        linearLayout.setVisibility(View.GONE);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiWallet.bankList(), null, response -> {
            try {
                int code = response.getInt("code");
                if(code == 200){
                    JSONArray dataResult = response.getJSONArray("result");
                    // Banks are appended to the shared bankList, which is not cleared here. topUp
                    // later searches this list by bank name.
                    for(int i=0; i<dataResult.length(); i++){
                        JSONObject listBank = dataResult.getJSONObject(i);

                        String idBank = listBank.getString("id");
                        String bankCode = listBank.getString("bank_code");
                        String bankName = listBank.getString("bank_name");
                        String bankType = listBank.getString("bank_type");
                        String accountName = listBank.getString("name");
                        String accountNumber = listBank.getString("account_number");
                        Bank bank = new Bank(idBank, accountNumber, accountName, bankCode, bankName, bankType);

                        bankList.add(bank);
                    }

                    // ArrayAdapter shows each Bank through its toString() value, so the label in
                    // the spinner depends on how Bank defines it.
                    ArrayAdapter<Bank> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, bankList);
                    adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    spinnerListBank.setAdapter(adapter);

                    ArrayList<String> topUpAmountList = new ArrayList<>();

                    JsonArrayRequest requestTopUp = new JsonArrayRequest(Request.Method.GET, apiWallet.topUpAmount(), null, topUpAmountResponse -> {
                        linearLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        try {
                            for(int i=0; i<topUpAmountResponse.length(); i++){
                                JSONObject dataTopUp = topUpAmountResponse.getJSONObject(i);
                                String nominal = dataTopUp.getString("nominal");
                                // Each nominal is shown grouped and followed by " poin". For
                                // example, "100000" becomes "100,000 poin", or "100.000 poin"
                                // under an Indonesian locale. topUp undoes this formatting to
                                // recover the plain number.
                                NumberFormat numberFormat = new DecimalFormat("#,###");
                                String formatNumber = numberFormat.format(Double.parseDouble(nominal));

                                topUpAmountList.add(formatNumber.concat(" poin"));
                            }

                            ArrayAdapter<String> topUpAmountAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, topUpAmountList);
                            topUpAmountAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                            spinnerTopUpAmount.setAdapter(topUpAmountAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> mView.message("Error get amount"));

                    // Amounts are collected into a list local to this call, so repeated calls do
                    // not stack duplicate amounts the way bankList does.
                    requestTopUp.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    RequestQueue queue = RequestQueueHolder.get(mContext.getApplicationContext());
                    queue.add(requestTopUp);
                } else {
                    alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            NetworkResponse networkResponse = error.networkResponse;

            if(networkResponse != null && networkResponse.data != null){
                try {
                    String errorResponse = new String(networkResponse.data);
                    String result = new JSONObject(errorResponse).getString("result");

                    alert(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        })  {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };

        requestData(request);
    }

    /**
     * Expects nominal to be the spinner label built in getDataTopUp. On success it opens the
     * top-up detail screen with the chosen Bank, the amount returned by the server and the expiry
     * date, then finishes the current screen.
     */
    @Override
    public void topUp(String bankName, String nominal, String note, String phone) {

        if(bankName.isEmpty() || nominal.isEmpty() || phone.isEmpty()){
            mView.message("Form harus diisi");
        } else {
            showLoading();
            // The top-up label is reduced to its digits. For example, "100,000 poin" splits to
            // "100,000", and removing commas and dots gives "100000". Both separators are removed
            // so labels formatted under any locale still work.
            String amount = nominal.split(" ")[0].replace(",", "").replace(".","");
            String bankListId = null;

            try {
                // Matches on getBankName with no break, so the last bank with that name supplies
                // the id.
                for(int i=0; i<bankList.size(); i++){
                    if(bankList.get(i).getBankName().equals(bankName)){
                        bankListId = bankList.get(i).getId();
                    }
                }

                JSONObject body = new JSONObject();
                body.put("phone", phone);
                body.put("nominal", amount);
                // If no bank matched, bankListId is still null. Under org.json's put rules, a null
                // value removes the key, so the body is then sent without bank_id.
                body.put("bank_id", bankListId);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiWallet.topUp(), body, response -> {
                    hideLoading();
                    try {
                        JSONObject result = response.getJSONObject("result");

                        Intent intent = new Intent(mContext, DetailTopUpActivity.class);
                        // getSelectedBank returns the first bank with this name, or null if there
                        // is none.
                        intent.putExtra("topup", getSelectedBank(bankName, bankList));
                        intent.putExtra("amount", result.getString("top_up_nominal"));
                        intent.putExtra("expired", result.getString("expire_date"));

                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    hideLoading();
                    handleErrorRequestData(error);
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return requestHeaders();
                    }
                };

                requestData(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list and status text are hidden until the reply arrives. The list is shown on code 200,
     * and the status text is used to show the server's error message.
     */
    @Override
    public void getWalletHistory(RecyclerView rvHistory, TextView textStatus, ProgressBar progressBar, String phoneNumber) {
        rvHistory.setVisibility(View.GONE);
        textStatus.setVisibility(View.GONE);

        // A new list is built on every call, so reloading replaces the history rather than adding
        // to it.
        ArrayList<WalletHistory> walletHistoryList = new ArrayList<>();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiWallet.walletHistory(phoneNumber), null, response -> {
            try {
                int code = response.getInt("code");

                if(code == 200){
                    progressBar.setVisibility(View.GONE);
                    rvHistory.setVisibility(View.VISIBLE);
                    JSONObject objectResult = response.getJSONObject("result");
                    JSONArray transactionList = objectResult.getJSONArray("transaction_list");

                    for(int i=0; i<transactionList.length(); i++){

                        JSONObject objectTransaction = transactionList.getJSONObject(i);
                        int id = objectTransaction.getInt("trx_id");
                        String date = objectTransaction.getString("date");
                        String category = objectTransaction.getString("kategori");
                        String type = objectTransaction.getString("type");
                        double nominal = objectTransaction.getDouble("nominal");
                        String status = objectTransaction.getString("status");
                        WalletHistory walletHistory = new WalletHistory();

                        // bank_info is optional, and it may also be present but JSON null. Both
                        // cases are checked, so getJSONObject is only called on a real object.
                        if(objectTransaction.has("bank_info") && !objectTransaction.isNull("bank_info")){
                            JSONObject bankInfo = objectTransaction.getJSONObject("bank_info");

                            String bankId = bankInfo.getString("id");
                            String bankAccount = bankInfo.getString("account_number");
                            String bankName = bankInfo.getString("name");
                            String bankCode = bankInfo.getString("bank_code");
                            String bankNameShort = bankInfo.getString("bank_name");
                            String bankType = bankInfo.getString("bank_type");

                            Bank bank = new Bank(bankId, bankAccount, bankName, bankCode, bankNameShort, bankType);
                            walletHistory.setBank(bank);
                        }

                        // product_info follows the same rule as bank_info. A transaction may carry
                        // a bank, a product, both or neither.
                        if(objectTransaction.has("product_info") && !objectTransaction.isNull("product_info")){
                            JSONObject productInfo = objectTransaction.getJSONObject("product_info");

                            String productCode = productInfo.getString("code");
                            String productName = productInfo.getString("name");
                            String productType = productInfo.getString("type");

                            Product product = new Product(productCode, productName, productType);
                            walletHistory.setProduct(product);
                        }

                        walletHistory.setId(id);
                        walletHistory.setDate(date);
                        walletHistory.setCategory(category);
                        walletHistory.setType(type);
                        walletHistory.setNominal(nominal);
                        walletHistory.setStatus(status);

                        walletHistoryList.add(walletHistory);

                    }

                    WalletHistoryAdapter adapter = new WalletHistoryAdapter(mContext, walletHistoryList);
                    rvHistory.setLayoutManager(new LinearLayoutManager(mContext));
                    rvHistory.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            // When the error has no body, the status text is made visible but keeps whatever text
            // it already had.
            progressBar.setVisibility(View.GONE);
            textStatus.setVisibility(View.VISIBLE);

            NetworkResponse errorResponse = error.networkResponse;
            if(errorResponse != null && errorResponse.data != null) {
                try {
                    String responseBody = new String(errorResponse.data);
                    String result = new JSONObject(responseBody).getString("result");

                    textStatus.setText(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };

        requestData(request);

    }

    /**
     * Categories are appended to paymentCategoryList. A failed request only shows an alert when
     * the server returns a body with a "result" field.
     */
    @Override
    public void getPaymentCategory(Spinner spinnerPaymentCategory) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiWallet.paymentCategory(), null, response -> {
            try {
                JSONArray dataArray = response.getJSONArray("result");

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject objectCategory = dataArray.getJSONObject(i);

                    String id = objectCategory.getString("id");
                    String code = objectCategory.getString("code");
                    String name = objectCategory.getString("name");
                    PaymentCategory paymentCategory = new PaymentCategory(id, code, name);

                    paymentCategoryList.add(paymentCategory);
                }

                // As with banks, the spinner label comes from PaymentCategory's toString() value.
                ArrayAdapter<PaymentCategory> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, paymentCategoryList);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                spinnerPaymentCategory.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, this::handleErrorRequestData) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };

        requestData(request);
    }

    /**
     * Requires a non-empty PIN. It sends the PIN Base64-encoded, together with the target msisdn,
     * the product and the category. On code 200 it shows the server status in a dialog that cannot
     * be cancelled, and pressing OK returns to MainActivity.
     */
    @Override
    public void purchasePulsaData(String pin, String phone, String msisdn, String productId, String categoryId, String note) {
        
        if(pin.isEmpty()){
            mView.message("Pin tidak boleh kosong");
        } else {
            showLoading();
            byte[] encodePin = Base64.encode(pin.getBytes(), Base64.DEFAULT);

            Map<String, String> maps = new HashMap<>();
            maps.put("phone", phone);
            maps.put("msisdn", msisdn);
            maps.put("pin", new String(encodePin).trim());
            maps.put("product_id", productId);
            maps.put("category_id", categoryId);
            maps.put("note", note);

            // Building from a Map makes every field a JSON string, and a null value in the map is
            // stored as JSON null.
            JSONObject body = new JSONObject(maps);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiWallet.payPulsaData(), body, response -> {
                hideLoading();
                try {
                    int code = response.getInt("code");

                    // A success reply with any code other than 200 shows a generic alert instead
                    // of the server text.
                    if(code == 200){
                        JSONObject result = response.getJSONObject("result");
                        String status = result.getString("status");

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setTitle("Pemberitahuan");
                        builder.setMessage(status);
                        builder.setPositiveButton("OK", (dialogInterface, i) -> {
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((Activity) mContext).finish();
                        });
                        builder.show();
                    } else {
                        alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                    }

                } catch (JSONException e) {
                    // If "result" is not an object, for example a plain message string, or a field
                    // is missing, this falls back to showing "result" as text.
                    try {
                        String result = response.getString("result");
                        alert(result);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }, error -> {
                hideLoading();
                handleErrorRequestData(error);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return requestHeaders();
                }
            };

            requestData(request);
        }

    }

    /**
     * Follows the same flow as purchasePulsaData, but the body carries ref_id and trx_id, which
     * identify the electricity transaction, instead of msisdn and product_id.
     */
    @Override
    public void purchasePln(String pin, String phoneNumber, String refId, String trxId, String categoryId, String note) {

        if(pin.isEmpty()){
            mView.message("Form cannot empty");
        } else {
            showLoading();
            byte[] encodePin = Base64.encode(pin.getBytes(), Base64.DEFAULT);

            Map<String, String> maps = new HashMap<>();
            maps.put("phone", phoneNumber);
            maps.put("pin", new String(encodePin).trim());
            maps.put("ref_id", refId);
            maps.put("trx_id", trxId);
            maps.put("category_id", categoryId);
            maps.put("note", note);

            JSONObject body = new JSONObject(maps);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiWallet.payPln(), body, response -> {
                try {
                    int code = response.getInt("code");

                    // The loading dialog is closed inside each code branch rather than before
                    // parsing, so it stays open until one of the branches runs.
                    if(code == 200){
                        hideLoading();
                        JSONObject result = response.getJSONObject("result");
                        String status = result.getString("status");

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setTitle("Pemberitahuan");
                        builder.setMessage(status);
                        builder.setPositiveButton("OK", (dialogInterface, i) -> {
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((Activity) mContext).finish();
                        });
                        builder.show();
                    } else {
                        hideLoading();
                        alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                    }

                } catch (JSONException e) {
                    try {
                        String result = response.getString("result");
                        alert(result);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }, error -> {
                hideLoading();
                handleErrorRequestData(error);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return requestHeaders();
                }
            };

            requestData(request);
        }

    }

    /**
     * Pays from the wallet first. Only on code 200 does it place the shipment order on the OneX
     * API. The loading dialog stays open across both requests and is closed by whichever callback
     * finishes the chain.
     */
    @Override
    public void purchaseShipment(String pin, String phoneNumber, String shippingCost, ArrayList<Shipment> shipmentList) {

        if(pin.isEmpty()){
            mView.message("Form tidak boleh kosong");
        } else {
            // Strips the currency label and the thousands dots. For example, "Rp15.000" becomes
            // "15000". A space after "Rp" would be kept.
            String cost = shippingCost.replace("Rp", "").replace(".", "");
            showLoading();
            byte[] encodePin = Base64.encode(pin.getBytes(), Base64.DEFAULT);

            Map<String, String> maps = new HashMap<>();
            maps.put("phone", phoneNumber);
            maps.put("pin", new String(encodePin).trim());
            maps.put("nominal", cost);
            // Category id "1" and the note are fixed for shipment payments, unlike the PPOB
            // purchases, which take them as parameters.
            maps.put("category_id", "1");
            maps.put("note", "Pengiriman");
            
            JSONObject body = new JSONObject(maps);
            
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiWallet.payShipment(), body, response -> {
                try {
                    int code = response.getInt("code");
                    if(code == 200){
                        // Collects every shipment id into one JSON array, so a single order
                        // request covers all the shipments paid for.
                        JSONArray arrayId = new JSONArray();
                        for (int i = 0; i < shipmentList.size(); i++) {
                            String id = shipmentList.get(i).getId();
                            arrayId.put(id);
                        }

                        try {
                            JSONObject orderBody = new JSONObject();
                            orderBody.put("shipment_id", arrayId);
                            orderBody.put("payment_method", "POINT");

                            // The order reply is read from "status" and "message" instead of
                            // "code" and "result". This request also adds no key or Authorization
                            // headers.
                            JsonObjectRequest requestOrderShipment = new JsonObjectRequest(Request.Method.POST, apiOneX.orderShipment(), orderBody, orderResponse -> {
                                try {
                                    int status = orderResponse.getInt("status");
                                    String message = orderResponse.getString("message");

                                    // The dialog closes before the status check. The message is
                                    // shown for every status, while navigation to MainActivity
                                    // only happens on 200.
                                    hideLoading();
                                    if (status == 200) {
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        mContext.startActivity(intent);
                                        ((Activity) mContext).finish();
                                    }
                                    mView.message(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }, error -> {
                                hideLoading();
                                alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                            });
                            requestData(requestOrderShipment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        hideLoading();
                        alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                // A failed wallet payment stops the chain, so the order request is never sent.
                hideLoading();
                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        String responseBody = new String(networkResponse.data);
                        JSONObject data = new JSONObject(responseBody);
                        String result = data.getString("result");

                        alert(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return requestHeaders();
                }
            };
            requestData(request);
        }
        
    }

    /**
     * Both header values come from string resources, so they can differ by build or resource
     * configuration without changes to this code.
     */
    private Map<String, String> requestHeaders(){
        Map<String, String> maps = new HashMap<>();
        maps.put("key", mContext.getResources().getString(R.string.key));
        maps.put("Authorization", mContext.getResources().getString(R.string.authorization));
        return maps;
    }

    /**
     * Applies the shared retry policy and adds the request to the queue tied to the application
     * context, so the queue does not hold the screen's Context.
     */
    private void requestData(JsonObjectRequest request) {
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestQueueHolder.get(mContext.getApplicationContext());
        queue.add(request);
    }

    /**
     * The dialog cannot be cancelled, so it stays until a callback calls hideLoading.
     */
    private void showLoading() {
        progressDialog.setTitle("Memuat");
        progressDialog.setMessage("Tunggu saat memuat...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Calling this when the dialog is not showing has no visible effect, which allows the error
     * callbacks to call it without checking first.
     */
    private void hideLoading(){
        progressDialog.dismiss();
    }

    /**
     * Returns the first bank whose name equals the given name, or null when none matches or the
     * list is empty.
     */
    private Bank getSelectedBank(String name, ArrayList<Bank> listBank){

        Bank selectedBank = null;

        for(int i=0; i<listBank.size(); i++){
            if(name.equals(listBank.get(i).getBankName())){
                selectedBank = listBank.get(i);
                break;
            }
        }

        return selectedBank;
    }

    /**
     * Shows the server's "result" text from an error body. When there is no body, or the body is
     * not JSON with that field, nothing is shown.
     */
    private void handleErrorRequestData(VolleyError error){
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            try {
                String responseBody = new String(networkResponse.data);
                JSONObject data = new JSONObject(responseBody);
                String result = data.getString("result");

                alert(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A modal notice that cannot be cancelled, used for validation and server messages. OK only
     * dismisses the dialog.
     */
    private void alert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle("Pemberitahuan");
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Despite the shared name, this overload only parses id and name pairs into the given list. A
     * JSONException stops the loop, leaving any items already added in place.
     */
    private void requestData(JSONArray response, ArrayList<LocationResponse> listRegion){
        try {
            for(int i = 0; i < response.length(); i++){
                JSONObject objectCity = response.getJSONObject(i);

                int id = objectCity.getInt("id");
                String name = objectCity.getString("name");
                LocationResponse region = new LocationResponse(id, name);
                listRegion.add(region);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Projects the regions to their names in the same order, so a spinner position also indexes
     * the matching LocationResponse.
     */
    private ArrayList<String> getLocationName(ArrayList<LocationResponse> region){
        ArrayList<String> listName = new ArrayList<>();

        for(int i = 0; i < region.size(); i++){
            listName.add(region.get(i).getName());
        }

        return listName;
    }

}

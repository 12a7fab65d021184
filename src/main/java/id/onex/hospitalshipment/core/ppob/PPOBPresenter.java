/*
 * Loads operators and their products for the pulsa/data flow, and the product list for the PLN
 * flow, from APIWallet endpoints into the spinners and labels the screen hands in, then checks the
 * form before moving on. Pulsa/data input goes straight to PinActivity, while PLN input first
 * sends an inquiry and opens PlnDetailActivity with the answer. Every request goes through
 * requestData with the headers from requestHeaders, and error bodies reach the view through
 * handleErrorRequestData. operatorList and productList are shared by all callbacks and turn
 * spinner positions or names back into ids.
 */
package id.onex.hospitalshipment.core.ppob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.model.ppob.Operator;
import id.onex.hospitalshipment.model.ppob.PLNInquiry;
import id.onex.hospitalshipment.model.ppob.Product;
import id.onex.hospitalshipment.model.wallet.PaymentCategory;
import id.onex.hospitalshipment.ui.activity.ppob.PlnDetailActivity;
import id.onex.hospitalshipment.ui.activity.wallet.pin.PinActivity;
import id.onex.hospitalshipment.util.api.APIWallet;
import id.onex.hospitalshipment.util.api.RequestQueueHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPOBPresenter implements PPOBContract.Presenter {

    /**
     * Used to start screens, build adapters and read resources. Both success paths cast it to
     * Activity and finish it, so it must be an Activity.
     */
    private final Context mContext;
    private final PPOBContract.View mView;
    private final APIWallet apiWallet;
    /**
     * Filled in response order, so position i of the operator spinner maps to index i here.
     */
    private final ArrayList<Operator> operatorList = new ArrayList<>();
    /**
     * Holds whichever product list was fetched last. The product spinner listener, productId and
     * requestPlnInquiry read it to turn a position or a name back into an id and a price.
     */
    private final ArrayList<Product> productList = new ArrayList<>();
    /**
     * Built once with the screen's context and reused by showLoading and hideLoading for every PLN
     * inquiry.
     */
    private final ProgressDialog progressDialog;

    public PPOBPresenter(Context context, PPOBContract.View mView) {
        this.mContext = context;
        this.mView = mView;
        apiWallet = new APIWallet();
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void getOperatorAndProduct(Spinner spinnerOperator, Spinner spinnerProduct,
                                      ProgressBar progressBar, LinearLayout layout, TextView total,
                                      String wantToBuy) {

        // The form stays hidden until the operator request answers with code 200.
        layout.setVisibility(View.GONE);
        ArrayList<String> operatorNameList = new ArrayList<>();
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                apiWallet.operator(),
                null,
                response -> {
                    try {
                        int code = response.getInt("code");

                        // Any other code, or a JSON error, leaves the progress bar showing and the
                        // form hidden, with no message.
                        if(code == 200){
                            progressBar.setVisibility(View.GONE);
                            layout.setVisibility(View.VISIBLE);

                            JSONArray result = response.getJSONArray("result");
                            // Operators and their names are appended in the same order, so the
                            // spinner position picked later indexes operatorList directly.
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                int id = object.getInt("id");
                                String name = object.getString("name");

                                Operator operator = new Operator(id, name);
                                operatorList.add(operator);
                                operatorNameList.add(operator.getName());
                            }
                            setupSpinner(spinnerOperator, operatorNameList);

                            // Each operator selection, including the first one the spinner reports
                            // once its adapter is set, triggers a fresh product request.
                            spinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Emptied before the request so that ids and prices from the
                                    // previous operator cannot be matched while the new list
                                    // loads.
                                    productList.clear();
                                    int getId = operatorList.get(i).getId();

                                    ArrayList<String> productNameList = new ArrayList<>();
                                    // Products are filtered by the selected operator's id and the
                                    // wantToBuy value passed in by the screen.
                                    JsonObjectRequest requestProduct = new JsonObjectRequest(
                                            Request.Method.GET,
                                            apiWallet.product(getId, wantToBuy),
                                            null,
                                            response -> {
                                                try {
                                                    // Unlike the operator response, the code field is
                                                    // not read here. A missing result array lands in the
                                                    // catch and leaves the product spinner as it was.
                                                    JSONArray result = response.getJSONArray("result");
                                                    for(int j = 0; j < result.length(); j++){
                                                        JSONObject object = result.getJSONObject(j);
                                                        int productId = object.getInt("id");
                                                        String productCode = object.getString("product_code");
                                                        String productName = object.getString("name");
                                                        String type = object.getString("type");
                                                        int categoryId = object.getInt("category_id");
                                                        double price = object.getDouble("price");

                                                        Product product = new Product(productId, productCode, productName, type, categoryId, price);
                                                        productList.add(product);
                                                        productNameList.add(product.getName());
                                                    }

                                                    setupSpinner(spinnerProduct, productNameList);
                                                    spinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            // The id at position i is searched for again in
                                                            // productList and its price is shown. With duplicate
                                                            // ids, the last match is the one left in total.
                                                            int productId = productList.get(i).getId();

                                                            // The price is shown using the Indonesian locale's
                                                            // currency format.
                                                            Locale local = new Locale("in", "id");
                                                            NumberFormat formatter = NumberFormat.getCurrencyInstance(local);

                                                            for (int j = 0; j < productList.size(); j++) {
                                                                if (productId == productList.get(j).getId()){
                                                                    total.setText(formatter.format(productList.get(j).getPrice()));
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            },
                                            error -> {
                                                // On failure the product spinner is emptied and
                                                // total goes back to its placeholder text, so no
                                                // price from an earlier operator stays on screen.
                                                handleErrorRequestData(error);
                                                productNameList.clear();
                                                total.setText(mContext.getResources().getString(R.string.home_credit_example));
                                                setupSpinner(spinnerProduct, productNameList);
                                            }
                                    ){
                                        @Override
                                        public Map<String, String> getHeaders() {
                                            return requestHeaders();
                                        }
                                    };

                                    // A product answer still on its way for the operator chosen
                                    // before is dropped, so only this one's products fill the list.
                                    RequestQueueHolder.get(mContext).cancelAll(productList);
                                    // The tag is the shared productList object, which the
                                    // cancelAll call above matches. Cancelling before this request
                                    // is queued keeps it from cancelling itself.
                                    requestProduct.setTag(productList);
                                    requestData(requestProduct);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                this::handleErrorRequestData){
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };
        requestData(request);
    }

    @Override
    public void validationPulsaData(String walletPhone, String phone, String type, int id, PaymentCategory paymentCategory, String note) {
        // Every field except note must be non-empty and id must be non-zero. An id of 0 is what
        // productId returns when nothing is selected or no name matches.
        if (!walletPhone.isEmpty() && !phone.isEmpty() && !type.isEmpty() && id != 0 && paymentCategory != null){
            Intent intent = new Intent(mContext, PinActivity.class);
            // The tag tells PinActivity which flow it is confirming. The product id travels as a
            // string, e.g. 15 becomes "15".
            intent.putExtra("tag", "pulsa_data");
            intent.putExtra("wallet_phone", walletPhone);
            intent.putExtra("phone", phone);
            intent.putExtra("product_id", String.valueOf(id));
            intent.putExtra("payment_category", paymentCategory);
            intent.putExtra("notes", note);
            // The cast that follows needs mContext to be an Activity. Finishing it takes the form
            // off the back stack.
            mContext.startActivity(intent);
            ((Activity)mContext).finish();
        } else {
            // Every missing field gives the same message, and the screen does not change.
            mView.message("Form tidak boleh kosong");
        }
    }

    @Override
    public void getPlnProduct(ProgressBar progressBar, LinearLayout layout, Spinner tvType, TextView tvProduct, Spinner prepaid_product) {
        layout.setVisibility(View.GONE);

        // The order matters: position 0 is PREPAID and position 1 is POSTPAID, which the listener
        // below relies on.
        final ArrayList<String> typeList = new ArrayList<>();
        typeList.add("PREPAID");
        typeList.add("POSTPAID");
        setupSpinner(tvType, typeList);

        tvType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // POSTPAID needs no product selection
                if (position == 1){
                    tvProduct.setVisibility(View.GONE);
                    prepaid_product.setVisibility(View.GONE);
                } else {
                    tvProduct.setVisibility(View.VISIBLE);
                    prepaid_product.setVisibility(View.VISIBLE);
                }
             }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The product request is queued right after the type spinner is set up. Products are
        // appended to productList without clearing it first.
        ArrayList<String> productNameList = new ArrayList<>();
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                apiWallet.plnProduct(),
                null,
                response -> {
                    // The progress bar and form switch as soon as any response arrives, before the
                    // code is checked. A non-200 answer therefore shows the form with the product
                    // spinner left unfilled.
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    try {
                        int code = response.getInt("code");
                        if(code == 200){
                            JSONArray result = response.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                int id = object.getInt("id");
                                String productCode = object.getString("product_code");
                                String name = object.getString("name");
                                String type = object.getString("type");
                                int category = object.getInt("category_id");
                                double price = object.getDouble("price");

                                Product dataProduct = new Product(id, productCode, name, type, category, price);
                                productList.add(dataProduct);
                                productNameList.add(dataProduct.getName());
                            }
                            setupSpinner(prepaid_product, productNameList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                this::handleErrorRequestData
        ){
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };
        requestData(request);
    }

    @Override
    public void validationPLN(String number, String type, String product, PaymentCategory paymentCategory, String notes) {
        // Here notes must also be non-empty, unlike the pulsa check. type is compared
        // case-sensitively, so only exactly PREPAID takes the product path and any other value is
        // treated as postpaid.
        if(!number.isEmpty() && !type.isEmpty() && paymentCategory != null && !notes.isEmpty()){
            if(type.equals("PREPAID")){
                if (TextUtils.isEmpty(product)) {
                    mView.message("Form tidak boleh kosong");
                } else {
                    requestPlnInquiry(number, type, product, paymentCategory, notes);
                }
            } else {
                // Postpaid passes an empty product, which requestPlnInquiry never reads because it
                // adds product_id only for PREPAID.
                requestPlnInquiry(number, type, "", paymentCategory, notes);
            }
        } else {
            mView.message("Form tidak boleh kosong");
        }
    }

    /**
     * Each call builds a new adapter over the given list and replaces the spinner's previous
     * adapter.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> arrayList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrayList);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
    }

    /**
     * Builds a new map on every call, holding the two header values read from string resources.
     */
    private Map<String, String> requestHeaders(){
        Map<String, String> maps = new HashMap<>();
        maps.put("key", mContext.getResources().getString(R.string.key));
        maps.put("Authorization", mContext.getResources().getString(R.string.authorization));
        return maps;
    }

    private void requestData(JsonObjectRequest request) {
        // Every request of this class passes through here, so all of them share one retry policy:
        // an initial timeout of 0 ms with the library's default retry count and backoff
        // multiplier. They are queued on the queue held for the application context.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestQueueHolder.get(mContext.getApplicationContext());
        queue.add(request);
    }

    private void handleErrorRequestData(VolleyError error) {
        // networkResponse is null when no HTTP answer came back, e.g. on a connection failure, and
        // then nothing is shown to the user.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null){
            try {
                // The body is decoded with the platform default charset and must be JSON whose
                // result field is a string. Otherwise the exception is only printed.
                String body = new String(networkResponse.data);
                JSONObject response  = new JSONObject(body);
                String message = response.getString("result");
                mView.message(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when nothing is selected or no product name matches. When names repeat, the loop
     * keeps going and returns the last match, e.g. two entries named X with ids 3 and 7 give 7.
     */
    public int productId(Spinner mProduct){
        int id = 0;
        if (mProduct.getSelectedItem() != null){
            for (int i = 0; i < productList.size(); i++) {
                if (productList.get(i).getName().equals(mProduct.getSelectedItem().toString())) {
                    id = productList.get(i).getId();
                }
            }
        }
        return id;
    }

    /**
     * Shows the blocking dialog first. The success and error callbacks each dismiss it before
     * doing anything else.
     */
    private void requestPlnInquiry(String number, String type, String product, PaymentCategory paymentCategory, String notes){
        showLoading();

        Map<String, String> maps = new HashMap<>();
        maps.put("subscriber_id", number);
        // The API gets the type in lower case, e.g. PREPAID is sent as prepaid.
        maps.put("type", type.toLowerCase());
        if(type.equals("PREPAID")) {
            int param = 0;
            // Turns the product name back into an id. The first matching entry wins, and 0 is sent
            // if nothing matches.
            for (int i = 0; i < productList.size(); i++) {
                if (product.equals(productList.get(i).getName())) {
                    param = productList.get(i).getId();
                    break;
                }
            }
            maps.put("product_id", "" + param);
        }

        // The map becomes the JSON body of the POST, so every value is sent as a JSON string, e.g.
        // id 12 goes out as "12".
        JSONObject body = new JSONObject(maps);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                apiWallet.plnInquiry(),
                body,
                response -> {
                    hideLoading();
                    try {
                        int code = response.getInt("code");
                        // On any code other than 200, the dialog is already gone and the user
                        // stays on the form with no message.
                        if(code == 200){
                            JSONObject result = response.getJSONObject("result");
                            String action = result.getString("action");
                            String refId = result.getString("ref_id");
                            String trxId = result.getString("trx_id");
                            String subscriberId = result.getString("subscriber_id");
                            String name = result.getString("name");
                            String adminFee = result.getString("admin_fee");
                            String totalPay = result.getString("totay_bayar");

                            PLNInquiry inquiry;
                            // The prepaid answer carries denom, while the postpaid one carries sn,
                            // tagihan_pln, jml_tagihan and periode, so each uses its own
                            // PLNInquiry constructor. A missing field sends the flow to the catch
                            // with no screen change.
                            if(type.equals("PREPAID")){
                                String denom = result.getString("denom");
                                inquiry = new PLNInquiry(action, refId, trxId, subscriberId, name, adminFee, totalPay, denom);
                            } else {
                                String sn = result.getString("sn");
                                String plnBill = result.getString("tagihan_pln");
                                String totalBill = result.getString("jml_tagihan");
                                String period = result.getString("periode");
                                inquiry = new PLNInquiry(action, refId, trxId, subscriberId, name, adminFee, totalPay, sn, plnBill, totalBill, period);
                            }
                            // PlnDetailActivity receives the parsed inquiry plus the type, payment
                            // category and notes, and the form screen is then finished.
                            Intent intent = new Intent(mContext, PlnDetailActivity.class);
                            intent.putExtra("inquiry", inquiry);
                            intent.putExtra("type", type);
                            intent.putExtra("payment_category", paymentCategory);
                            intent.putExtra("notes", notes);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // The dialog is dismissed before the error is handled, so it cannot stay up
                    // while the message is shown.
                    hideLoading();
                    handleErrorRequestData(error);
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders();
            }
        };

        requestData(request);
    }

    private void showLoading(){
        progressDialog.setTitle("Memuat");
        progressDialog.setMessage("Tunggu saat memuat...");
        // Not cancelable, so the user cannot close it while the inquiry is in flight. Only
        // hideLoading dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideLoading() {
        progressDialog.dismiss();
    }
}

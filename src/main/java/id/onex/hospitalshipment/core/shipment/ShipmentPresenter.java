/*
 * Loads, creates, updates, orders, cancels and deletes shipments for the signed-in user through
 * Volley requests, and writes each result straight into the views and lists the caller passes in.
 * The status lists go through readPending or getShipmentListByStatus. create and
 * updateShippingCost first fetch a price list, then send the shipment. order, update, delete and
 * cancel all end in sendRequest, whose boolean flags choose which screen opens after a body status
 * of 200. One ProgressDialog and the four location lists are shared across calls, and every
 * request is queued through RequestQueueHolder.
 */
package id.onex.hospitalshipment.core.shipment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import id.onex.hospitalshipment.adapter.ShipmentAdapter;
import id.onex.hospitalshipment.model.Shipment;
import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.how_to_use_drug.HowToUseDrugActivity;
import id.onex.hospitalshipment.ui.activity.shipment.FormShipmentActivity;
import id.onex.hospitalshipment.util.api.APIOneX;
import id.onex.hospitalshipment.util.api.RequestQueueHolder;
import id.onex.hospitalshipment.util.api.location.APILocation;
import id.onex.hospitalshipment.util.api.location.LocationResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext must be an Activity whenever a success path runs, because those paths cast it to
 * Activity to call finish(); any other Context would throw ClassCastException there.
 */
public class ShipmentPresenter implements ShipmentContract.Presenter {

    /**
     * Target for short user-facing texts. The server's "message" field, Volley error text and
     * validation notices all go through message(String).
     */
    private final ShipmentContract.View mView;
    /**
     * Used for dialogs, adapters, layout managers and Intents, and as the key for
     * RequestQueueHolder. Some calls pass it directly and some pass its application context.
     */
    private final Context mContext;
    private final APIOneX apiOneX;
    private final APILocation apiLocation;
    /**
     * The four location lists are shared between readLocation's nested selection listeners. Each
     * list is filled by requestData in server order and shown by setupSpinner in the same order,
     * so spinner row i always maps to list index i.
     */
    private final ArrayList<LocationResponse> provinceList;
    private final ArrayList<LocationResponse> cityList;
    private final ArrayList<LocationResponse> districtList;
    private final ArrayList<LocationResponse> villageList;
    /**
     * One dialog instance serves every request. showLoading re-shows it and hideLoading dismisses
     * it, so overlapping requests share one on/off state.
     */
    private final ProgressDialog progressDialog;

    public ShipmentPresenter(Context mContext, ShipmentContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.apiOneX = new APIOneX();
        this.apiLocation = new APILocation();
        this.provinceList = new ArrayList<>();
        this.cityList = new ArrayList<>();
        this.districtList = new ArrayList<>();
        this.villageList = new ArrayList<>();
        // The dialog is built once from mContext, so that context must be able to host dialog
        // windows for as long as the presenter lives.
        this.progressDialog = new ProgressDialog(mContext);
    }

    /**
     * Unlike the other status tabs, this one never reads driver fields, and it shows the order
     * button once the parsed list is non-empty. Parsed items are appended to shipments, which the
     * caller later hands to order.
     */
    @Override
    public void readPending(
            RecyclerView recyclerView,
            TextView textView,
            ProgressBar progressBar,
            Button btnOrder,
            String user_id,
            ArrayList<Shipment> shipments) {

        // Both views stay hidden until the reply arrives. The progress bar is left as the caller
        // set it and is hidden only inside the response handler.
        recyclerView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        JsonObjectRequest requestPending = new JsonObjectRequest(
                Request.Method.GET,
                apiOneX.pendingShipmentByUserId(user_id),
                null,
                response -> {
                    try {
                        // The HTTP call can succeed while the body reports failure. Only a body
                        // status of 200 fills the list; any other status shows the server's
                        // message in textView.
                        int status = response.getInt("status");
                        String message = response.getString("message");

                        if (status == 200) {

                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            // A reply without a "data" array throws JSONException. The catch below
                            // only logs it, so the progress bar is already gone and the list stays
                            // empty.
                            JSONArray data = response.getJSONArray("data");
                            // Every element must carry all the keys read below, because getString
                            // throws on a missing key. That ends the loop at the bad element:
                            // earlier entries stay in shipments, and the adapter is never
                            // attached.
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject jsonObjectData = data.getJSONObject(i);

                                String id = jsonObjectData.getString("id");
                                String recipe_number = jsonObjectData.getString("recipe_number");
                                String package_name = jsonObjectData.getString("package_name");
                                String customer_name = jsonObjectData.getString("customer_name");
                                String customer_phone = jsonObjectData.getString("customer_phone");
                                String customer_address = jsonObjectData.getString("customer_address");
                                String receiver_name = jsonObjectData.getString("receiver_name");

                                String shipmentPending = jsonObjectData.getString("shipment_pending");
                                String shipmentCreated = jsonObjectData.getString("shipment_created");
                                String shipmentDelivery = jsonObjectData.getString("shipment_delivery");
                                String shipmentCompleted = jsonObjectData.getString("shipment_completed");
                                String shipmentCanceled = jsonObjectData.getString("shipment_canceled");

                                String userId = jsonObjectData.getString("user_id");
                                String isPriority = jsonObjectData.getString("is_priority");
                                String courierId = jsonObjectData.getString("courier_id");
                                String shippingCost = jsonObjectData.getString("shipping_cost");

                                String receiveTime = jsonObjectData.getString("shipment_completed");

                                String customerBirthday = jsonObjectData.getString("customer_birthday");

                                // The two empty strings sit where getShipmentListByStatus passes
                                // the driver name and number plate, so pending items never carry
                                // driver details.
                                Shipment shipment =
                                        new Shipment(
                                                id,
                                                recipe_number,
                                                package_name,
                                                customer_name,
                                                customer_phone,
                                                customer_address,
                                                receiver_name,
                                                shipmentPending,
                                                shipmentCreated,
                                                shipmentDelivery,
                                                shipmentCompleted,
                                                shipmentCanceled,
                                                userId,
                                                isPriority,
                                                courierId,
                                                shippingCost,
                                                "",
                                                "",
                                                receiveTime,
                                                customerBirthday
                                        );

                                // Items are appended and the list is never cleared here. A list
                                // reused across loads would show each shipment again.
                                shipments.add(shipment);
                            }

                            // The adapter wraps the caller's list object itself, so that list and
                            // the RecyclerView rows refer to the same data.
                            ShipmentAdapter adapter = new ShipmentAdapter(mContext, shipments);
                            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                            recyclerView.setAdapter(adapter);

                            // With status 200 and an empty "data" array, the RecyclerView turns
                            // visible but empty and the order button stays as it was.
                            if (shipments.size() != 0) {
                                btnOrder.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(message);
                        }

                    } catch (JSONException e) {
                        // A parse failure is only logged. No message reaches the user, and the
                        // text view stays hidden.
                        e.printStackTrace();
                    }

                },
                error -> {
                    // Network failure: the shared dialog is dismissed and Volley's error text goes
                    // to the view. The progress bar is not touched on this path.
                    hideLoading();
                    mView.message(error.getMessage());
                }
        );

        // The initial timeout passed to Volley is 0 ms, with its default retry count and backoff
        // multiplier. Every request built in this class uses the same three values.
        requestPending.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        RequestQueueHolder.get(mContext).add(requestPending);
    }

    /**
     * The created, delivery, completed and canceled tabs differ only in the APIOneX URL. Parsing,
     * driver-field selection and view switching all live in getShipmentListByStatus.
     */
    @Override
    public void readCreated(RecyclerView recyclerView, TextView textView, ProgressBar progressBar, String user_id, ArrayList<Shipment> shipments) {
        getShipmentListByStatus(recyclerView, textView, progressBar, apiOneX.createdShipmentByUserId(user_id), shipments);
    }

    @Override
    public void readDelivery(RecyclerView recyclerView, TextView textView, ProgressBar progressBar, String user_id, ArrayList<Shipment> shipments) {
        // Delivery items normally have shipment_delivery set, which makes the condition in
        // getShipmentListByStatus true. Unless canceled, each one therefore needs "fullname" and
        // "number_plate" in the reply.
        getShipmentListByStatus(recyclerView, textView, progressBar, apiOneX.deliveryShipmentByUserId(user_id), shipments);
    }

    @Override
    public void readCompleted(RecyclerView recyclerView, TextView textView, ProgressBar progressBar, String user_id, ArrayList<Shipment> shipments) {
        // Completed items have shipment_completed set, so they take the same driver-field branch
        // as deliveries while shipment_canceled is "null".
        getShipmentListByStatus(recyclerView, textView, progressBar, apiOneX.completedShipmentByUserId(user_id), shipments);
    }

    @Override
    public void readCanceled(RecyclerView recyclerView, TextView textView, ProgressBar progressBar, String user_id, ArrayList<Shipment> shipments) {
        // Canceled items have shipment_canceled set, so they always get empty driver name and
        // plate, whatever their other timestamps.
        getShipmentListByStatus(recyclerView, textView, progressBar, apiOneX.canceledShipmentByUserId(user_id), shipments);
    }

    /**
     * Two chained requests: a GET for the price list between the two city ids, then, only inside
     * its success handler, a POST that creates the shipment with the chosen price.
     */
    @Override
    public void create(String isPriority,
                       String hospital_code,
                       String recipe_number,
                       String package_name,
                       String customer_name,
                       String customer_phone,
                       String customer_address,
                       String user_id,
                       String city_id_customer,
                       String city_id,
                       String hospital_id,
                       boolean isCheckBox,
                       String customer_birthday) {

        // Only these six fields are required; hospital_code, the city ids, hospital_id and
        // customer_birthday are not checked. Because isEmpty is called on each value, a null
        // argument throws NullPointerException here instead of showing the message.
        boolean isEmpty = recipe_number.isEmpty() ||
                package_name.isEmpty() ||
                customer_name.isEmpty() ||
                customer_phone.isEmpty() ||
                customer_address.isEmpty() ||
                user_id.isEmpty();

        if (!isEmpty) {

            // The dialog goes up before the price lookup. Each exit dismisses it: an empty price
            // list, a parse error, a lookup failure, or the POST's response or error.
            showLoading();

            // The hospital's city comes first and the customer's city second, matching the
            // argument order of shippingCost.
            JsonArrayRequest shippingCostRequest = new JsonArrayRequest(
                    Request.Method.GET,
                    apiLocation.shippingCost(city_id, city_id_customer),
                    null,
                    (JSONArray response) -> {

                        // The return in the empty-array branch below is what lets Java accept
                        // shipping_cost as assigned before it is put in the map.
                        String shipping_cost;

                        try {

                            JSONObject jsonObjectResponse;

                            // An empty array means no delivery route between the two cities. The
                            // dialog is closed, an OK-only notice is shown, and return stops
                            // before any shipment is posted.
                            if (response.length() == 0) {
                                hideLoading();
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setCancelable(false);
                                builder.setTitle("Pemberitahuan");
                                builder.setMessage("Layanan pengiriman antar kota yang kamu pilih belum tersedia. \n\nSilahkan untuk memilih kota yang lain");
                                builder.setPositiveButton("OK", (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                });
                                builder.show();
                                return;
                            } else {
                                // The shipping-cost array is read by position: index 0 when
                                // isPriority is exactly "0", index 1 for any other value. A
                                // priority shipment against a one-element array throws
                                // JSONException, and the outer catch closes the loading dialog
                                // with an alert; no shipment is posted.
                                if (isPriority.equals("0")) {
                                    jsonObjectResponse = response.getJSONObject(0);
                                } else {
                                    jsonObjectResponse = response.getJSONObject(1);
                                }

                                shipping_cost = jsonObjectResponse.getString("price");
                            }

                            // Every value is a String, so is_priority and shipping_cost go out as
                            // JSON strings. For example, isPriority "1" with price "15000" gives
                            // "is_priority":"1","shipping_cost":"15000".
                            Map<String, String> mapShipment = new HashMap<>();

                            mapShipment.put("hospital_code", hospital_code);
                            mapShipment.put("recipe_number", recipe_number);
                            mapShipment.put("package_name", package_name);
                            mapShipment.put("customer_name", customer_name);
                            mapShipment.put("customer_phone", customer_phone);
                            mapShipment.put("customer_address", customer_address);
                            mapShipment.put("customer_birthday", customer_birthday);
                            mapShipment.put("user_id", user_id);
                            mapShipment.put("is_priority", isPriority);
                            mapShipment.put("shipping_cost", shipping_cost);
                            mapShipment.put("hospital_id", hospital_id);

                            // The checkbox picks whether the server treats the customer as already
                            // known ("existing") or new ("new"). update never sends this field.
                            if (isCheckBox) {
                                mapShipment.put("customer_status", "existing");
                            } else {
                                mapShipment.put("customer_status", "new");
                            }

                            JSONObject jsonObjectRequest = new JSONObject(mapShipment);

                            // This POST is built and queued only after a price was found, so a
                            // shipment is never created without a shipping_cost.
                            JsonObjectRequest requestShipment = new JsonObjectRequest(
                                    Request.Method.POST,
                                    apiOneX.createShipment(),
                                    jsonObjectRequest,
                                    (JSONObject responseData) -> {
                                        try {

                                            int status = responseData.getInt("status");
                                            String message = responseData.getString("message");

                                            // On 200 the server's shipment_id is passed to
                                            // HowToUseDrugActivity, and the current Activity
                                            // finishes so the form is not left on the back stack.
                                            if (status == 200) {
                                                hideLoading();

                                                String idShipment = responseData.getString("shipment_id");

                                                Intent i = new Intent(mContext, HowToUseDrugActivity.class);
                                                i.putExtra("shipment_id", idShipment);
                                                mContext.startActivity(i);
                                                ((Activity) mContext).finish();
                                            }

                                            // The server's message is shown for every status, 200
                                            // included. A non-200 status keeps the user on the
                                            // form with that text.
                                            mView.message(message);
                                            hideLoading();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    },
                                    error -> {
                                        // A failed POST closes the dialog and shows Volley's error
                                        // text. The shipment may or may not exist on the server;
                                        // no retry follows.
                                        hideLoading();
                                        mView.message(error.getMessage());
                                    }
                            );

                            requestShipment.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            RequestQueueHolder.get(mContext).add(requestShipment);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoading();
                            alert();
                        }

                    },
                    error -> {
                        hideLoading();
                        alert();
                    }
            );

            shippingCostRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            0,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    )
            );

            // The price lookup is queued with the application context, while the POST above uses
            // mContext. Both go through RequestQueueHolder.get.
            RequestQueueHolder
                    .get(mContext.getApplicationContext())
                    .add(shippingCostRequest);

        } else {
            // Shown when any of the six required fields is empty; no request is sent.
            mView.message("Form tidak boleh kosong");
        }
    }

    /**
     * Sends data's current shipping_cost unchanged. updateShippingCost is the path that recomputes
     * the price first.
     */
    @Override
    public void update(Shipment data, boolean isNavigateShipmentActivity) {
        updateShipment(data, isNavigateShipmentActivity);
    }

    /**
     * The price is recomputed with the same index rule as create (0 for isPriority "0", 1
     * otherwise), stored on data, and then the normal update runs. An empty price list or a failed
     * lookup leaves data unchanged and sends no update; a failed lookup or a missing price shows an
     * alert.
     */
    @Override
    public void updateShippingCost(Shipment data,
                                   boolean isNavigateShipmentActivity,
                                   String mCityIdHospital,
                                   String mCityIdCustomer) {

        JsonArrayRequest shippingCostRequest = new JsonArrayRequest(
                Request.Method.GET,
                apiLocation.shippingCost(mCityIdHospital, mCityIdCustomer),
                null,
                response -> {
                    if (response.length() != 0) {
                        try {
                            if (data.getIsPriority().equals("0")) {
                                JSONObject jsonObject = response.getJSONObject(0);
                                String cost = jsonObject.getString("price");
                                // data is changed in place before the update is sent, so the
                                // caller's Shipment holds the new price even if the update later
                                // fails.
                                data.setShippingCost(cost);
                            } else {
                                JSONObject jsonObject = response.getJSONObject(1);
                                String cost = jsonObject.getString("price");
                                data.setShippingCost(cost);
                            }

                            updateShipment(data, isNavigateShipmentActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            alert();
                        }
                    }
                },
                error -> {
                    alert();
                }
        );

        // Queued through the shared helper, which uses the application context and the same retry
        // values.
        requestLocationAPI(shippingCostRequest);
    }

    /**
     * Nothing is sent unless the user confirms. Both confirm buttons pass isDelete, so sendRequest
     * also deletes the how-to-use-drug records for shipmentId after the shipment call succeeds.
     */
    @Override
    public void delete(Shipment data, boolean isCancel, String shipmentId) {
        AlertDialog.Builder dialogConfirmation = new AlertDialog.Builder(mContext);
        dialogConfirmation.setCancelable(false);

        // isCancel only changes the question, the button label and where the URL id comes from;
        // both branches still call the delete endpoint.
        if (isCancel) {
            dialogConfirmation.setMessage("Apakah kamu yakin akan membatalkan pengiriman ini?");
            dialogConfirmation.setPositiveButton("Ya", (dialogInterface, i) -> {
                // data is null on this path, so the URL id comes from shipmentId alone. That is
                // safe here because isEdit and isNavigateShipmentActivity are both false.
                sendRequest(apiOneX.deleteShipment(shipmentId), null, null, false, false, true, shipmentId, false);
            });
        } else {
            // data must be non-null on this path, since its package name is upper-cased into the
            // question.
            dialogConfirmation.setMessage("Apakah kamu yakin akan menghapus " + data.getPackageName().toUpperCase() + "?");
            dialogConfirmation.setPositiveButton("Hapus", (dialogInterface, i) -> {
                // The shipment URL uses data.getId(), while sendRequest's follow-up delete uses
                // the shipmentId argument.
                sendRequest(apiOneX.deleteShipment(data.getId()), null, data, false, false, true, shipmentId, false);
            });
        }

        // Batal only dismisses the dialog; nothing is sent.
        dialogConfirmation.setNegativeButton("Batal", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        dialogConfirmation.show();
    }

    /**
     * Province → city → district → village cascade. Each level's success handler fills its spinner
     * and attaches the listener that fetches the next level for the selected row.
     */
    @Override
    public void readLocation(Spinner spinnerProvince, Spinner spinnerCity, Spinner spinnerDistrict, Spinner spinnerVillage, ProgressBar progressBar, LinearLayout linearLayout) {
        // The form stays hidden until provinces arrive and the spinner is filled.
        linearLayout.setVisibility(View.GONE);

        JsonArrayRequest provinceRequest = new JsonArrayRequest(
                Request.Method.GET,
                apiLocation.province(),
                null,
                responseProvince -> {
                    requestData(responseProvince, provinceList);
                    setupSpinner(spinnerProvince, provinceList);

                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);

                    // The listener is attached after the adapter is set. Each selection, including
                    // the row the spinner starts on, starts a city request for that province.
                    spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterViewProvince, View viewProvince, int positionProvince, long lProvince) {
                            // The list is cleared before the request so the reply replaces the old
                            // cities. District and village lists are cleared only when their own
                            // spinners report a selection.
                            cityList.clear();

                            // Row and list index line up because setupSpinner builds rows from
                            // this list in order. For example, selecting row 2 sends
                            // provinceList.get(2).getId() to city().
                            int idProvince = provinceList.get(positionProvince).getId();

                            JsonArrayRequest cityRequest = new JsonArrayRequest(
                                    Request.Method.GET,
                                    apiLocation.city(idProvince),
                                    null,
                                    responseCity -> {
                                        // Refilling cityList and setting a new adapter reuses the
                                        // same Spinner. setOnItemSelectedListener then replaces
                                        // the listener set by any earlier province choice.
                                        requestData(responseCity, cityList);
                                        setupSpinner(spinnerCity, cityList);

                                        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterViewCity, View viewCity, int positionCity, long lCity) {
                                                districtList.clear();

                                                // Same index rule one level down: the chosen city
                                                // row picks cityList's id for the district request.
                                                int idCity = cityList.get(positionCity).getId();

                                                JsonArrayRequest districtRequest = new JsonArrayRequest(
                                                        Request.Method.GET,
                                                        apiLocation.district(idCity),
                                                        null,
                                                        responseDistrict -> {

                                                            requestData(responseDistrict, districtList);
                                                            setupSpinner(spinnerDistrict, districtList);

                                                            spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> adapterViewDistrict, View viewDistrict, int positionDistrict, long lDistrict) {

                                                                    villageList.clear();

                                                                    // The district row picks districtList's id for the
                                                                    // village request. Village is the last level and
                                                                    // gets no listener.
                                                                    int idDistrict = districtList.get(positionDistrict).getId();

                                                                    JsonArrayRequest villageRequest = new JsonArrayRequest(
                                                                            Request.Method.GET,
                                                                            apiLocation.village(idDistrict),
                                                                            null,
                                                                            responseVillage -> {
                                                                                requestData(responseVillage, villageList);
                                                                                setupSpinner(spinnerVillage, villageList);
                                                                            },
                                                                            error -> {
                                                                                // Failure at any lower level only posts a message;
                                                                                // the spinners keep what they last showed.
                                                                                mView.message("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                                                                            }
                                                                    );

                                                                    requestLocationAPI(villageRequest);
                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> adapterViewDistrict) {

                                                                }
                                                            });
                                                        },
                                                        error -> {
                                                            mView.message("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                                                        }
                                                );

                                                requestLocationAPI(districtRequest);
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                    },
                                    error -> mView.message("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi")
                            );

                            requestLocationAPI(cityRequest);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                },
                error -> {

                }
        );

        requestLocationAPI(provinceRequest);
    }

    /**
     * Collects every shipment id into one JSON array and posts it with the payment method. For
     * example, ids "12" and "15" with "COD" give
     * {"shipment_id":["12","15"],"payment_method":"COD"}.
     */
    @Override
    public void order(ArrayList<Shipment> shipments, String payment_method) {
        JSONArray arrayIdShipment = new JSONArray();

        for (int i = 0; i < shipments.size(); i++) {
            String createdAtId = shipments.get(i).getId();
            arrayIdShipment.put(createdAtId);
        }

        try {
            JSONObject mainParams = new JSONObject();
            mainParams.put("shipment_id", arrayIdShipment);
            mainParams.put("payment_method", payment_method);

            // All flags are false and idShipment is "", so sendRequest's only action on 200 is the
            // payment_method branch. "COD" goes back to MainActivity; any other method stays here
            // with the message.
            sendRequest(apiOneX.orderShipment(), mainParams, null, false, false, false, "", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel(String idShipment) {
        // Posts with no body. Only the isCancel branch acts on 200, returning to MainActivity.
        sendRequest(apiOneX.cancelShipment(idShipment), null, null, false, false, false, null, true);
    }

    /**
     * The returned list is empty when this method returns; the response handler fills it later.
     * Callers must read it after the reply, not right away.
     */
    @Override
    public ArrayList<Shipment> customerRead(AutoCompleteTextView autoCompleteCustomerName, String hospitalId) {
        // customers and shipmentCustomers are appended together, so name i in the suggestions list
        // belongs to shipment i.
        ArrayList<String> customers = new ArrayList<>();
        ArrayList<Shipment> shipmentCustomers = new ArrayList<>();

        JsonObjectRequest shipmentRequest = new JsonObjectRequest(
                Request.Method.GET,
                apiOneX.getAllCustomer(hospitalId),
                null,
                response -> {

                    try {
                        int status = response.getInt("status");
                        // A status other than 200 leaves both lists empty and sets no adapter,
                        // with no message.
                        if (status == 200) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObjectData = data.getJSONObject(i);

                                String id = jsonObjectData.getString("id");
                                String recipe_number = jsonObjectData.getString("recipe_number");
                                String package_name = jsonObjectData.getString("package_name");
                                String customer_name = jsonObjectData.getString("customer_name");
                                String customer_phone = jsonObjectData.getString("customer_phone");
                                String customer_address = jsonObjectData.getString("customer_address");
                                String receiver_name = jsonObjectData.getString("receiver_name");

                                String shipmentPending = jsonObjectData.getString("shipment_pending");
                                String shipmentCreated = jsonObjectData.getString("shipment_created");
                                String shipmentDelivery = jsonObjectData.getString("shipment_delivery");
                                String shipmentCompleted = jsonObjectData.getString("shipment_completed");
                                String shipmentCanceled = jsonObjectData.getString("shipment_canceled");

                                String userId = jsonObjectData.getString("user_id");
                                String isPriority = jsonObjectData.getString("is_priority");
                                String courierId = jsonObjectData.getString("courier_id");
                                String shippingCost = jsonObjectData.getString("shipping_cost");

                                String receiveTime = jsonObjectData.getString("shipment_completed");

                                String customerBirthday = jsonObjectData.getString("customer_birthday");

                                customers.add(customer_name);

                                Shipment shipment =
                                        new Shipment(
                                                id,
                                                recipe_number,
                                                package_name,
                                                customer_name,
                                                customer_phone,
                                                customer_address,
                                                receiver_name,
                                                shipmentPending,
                                                shipmentCreated,
                                                shipmentDelivery,
                                                shipmentCompleted,
                                                shipmentCanceled,
                                                userId,
                                                isPriority,
                                                courierId,
                                                shippingCost,
                                                "",
                                                "",
                                                receiveTime,
                                                customerBirthday
                                        );

                                shipmentCustomers.add(shipment);
                            }

                            // The adapter is built only after the whole array has parsed. A
                            // JSONException mid-array skips it, so no suggestions appear, although
                            // the returned list keeps the entries parsed so far.
                            ArrayAdapter<String> adapterCustomerName = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, customers);
                            // A threshold of 1 starts showing suggestions after the first
                            // character typed.
                            autoCompleteCustomerName.setThreshold(1);
                            autoCompleteCustomerName.setAdapter(adapterCustomerName);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {

                    // Request failure shows the generic alert, and the returned list stays empty.
                    alert();
                }
        );

        shipmentRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        RequestQueueHolder
                .get(mContext)
                .add(shipmentRequest);

        return shipmentCustomers;
    }

    /**
     * Appends one LocationResponse per element using its integer "id" and "name". A parse error
     * stops at the bad element and keeps earlier entries, so clearing the target list is the
     * caller's job.
     */
    private void requestData(JSONArray response, ArrayList<LocationResponse> locationResponse) {
        try {
            for (int i = 0; i < response.length(); i++) {

                JSONObject jsonObject = response.getJSONObject(i);
                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");

                locationResponse.add(new LocationResponse(id, name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built from the names each time. Row order follows list order, which is what
     * lets the listeners use the selected position as a list index.
     */
    private void setupSpinner(Spinner spinner, ArrayList<LocationResponse> locationResponse) {
        ArrayAdapter<String> cityArrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, getLocationName(locationResponse));
        // The closed spinner shows simple_list_item_1 rows, while the open list shows
        // single-choice rows.
        cityArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

        spinner.setAdapter(cityArrayAdapter);
    }

    /**
     * Copies only the names, in list order; an empty list gives an empty spinner.
     */
    private ArrayList<String> getLocationName(ArrayList<LocationResponse> locationResponse) {
        ArrayList<String> listName = new ArrayList<>();

        for (int i = 0; i < locationResponse.size(); i++) {
            listName.add(locationResponse.get(i).getName());
        }

        return listName;
    }

    /**
     * This is the shared setup for the location and shipping-cost lookups. It applies the same
     * zero-timeout, one-retry policy as the other requests here, and every call adds to the app's
     * one shared RequestQueue.
     */
    private void requestLocationAPI(JsonArrayRequest jsonArrayRequest) {

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = RequestQueueHolder.get(mContext.getApplicationContext());

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Title, message and non-cancelable are set again on each call. While shown, the user cannot
     * dismiss the dialog with back or outside taps.
     */
    private void showLoading() {
        progressDialog.setTitle("Memuat");
        progressDialog.setMessage("Tunggu saat memuat...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Called both on paths that showed the dialog and on list-load paths that never did.
     * Dismissing a dialog that is not showing has no effect.
     */
    private void hideLoading() {
        progressDialog.dismiss();
    }

    /**
     * One POST helper serves order, update, delete and cancel. After a body status of 200, the
     * flags are checked independently and every true one runs its branch, each starting an
     * activity and finishing this one, so callers set only the one they need. isEdit reads data's
     * id, so data must be non-null then. The loading dialog shown here is dismissed inside those
     * branches, with the server's message for any other status, or on a network error.
     */
    private void sendRequest(String url,
                             JSONObject orderParams,
                             Shipment data,
                             boolean isNavigateShipmentActivity,
                             boolean isEdit,
                             boolean isDelete,
                             String idShipment,
                             boolean isCancel) {

        showLoading();

        // orderParams is the POST body and is null for delete and cancel. The flags and idShipment
        // are captured by the response handler below.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                orderParams,
                response -> {

                    try {
                        int status = response.getInt("status");
                        String message = response.getString("message");

                        // Every branch below runs only on a body status of 200. The flags are
                        // separate if statements, not else-if.
                        if (status == 200) {

                            // The Shipment is put into the Intent under "data_shipment". This
                            // compiles only because Shipment implements Serializable or
                            // Parcelable.
                            if (isNavigateShipmentActivity) {
                                mView.message(message);

                                hideLoading();

                                Intent i = new Intent(mContext, FormShipmentActivity.class);
                                i.putExtra("data_shipment", data);
                                mContext.startActivity(i);
                                ((Activity) mContext).finish();
                            }

                            // Reached from updateShipment when isNavigateShipmentActivity is
                            // false; data.getId() is sent as shipment_id to HowToUseDrugActivity.
                            if (isEdit) {

                                mView.message(message);

                                hideLoading();

                                Intent i = new Intent(mContext, HowToUseDrugActivity.class);
                                i.putExtra("shipment_id", data.getId());
                                mContext.startActivity(i);
                                ((Activity) mContext).finish();
                            }

                            // A second POST removes the how-to-use-drug records for idShipment.
                            // The dialog stays up until that call finishes, and the message then
                            // shown is the one from the first response.
                            if (isDelete) {
                                JsonObjectRequest requestDeleteById = new JsonObjectRequest(
                                        Request.Method.POST,
                                        apiOneX.deleteHowToUseDrugByShipmentId(idShipment),
                                        null,
                                        responseDelete -> {
                                            try {

                                                int statusDelete = responseDelete.getInt("status");

                                                // Only when this second call also reports 200 does
                                                // the screen go back to MainActivity. Otherwise the
                                                // generic alert appears and the user stays put.
                                                if (statusDelete == 200) {
                                                    mView.message(message);

                                                    hideLoading();

                                                    Intent intent = new Intent(mContext, MainActivity.class);
                                                    mContext.startActivity(intent);
                                                    ((Activity) mContext).finish();
                                                } else {
                                                    hideLoading();
                                                    alert();
                                                }

                                            } catch (JSONException exception) {
                                                exception.printStackTrace();
                                            }
                                        },
                                        error -> {
                                            hideLoading();
                                            alert();
                                        }
                                );

                                requestDeleteById.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                RequestQueueHolder.get(mContext).add(requestDeleteById);
                            }

                            if (isCancel) {
                                mView.message(message);

                                hideLoading();

                                Intent i = new Intent(mContext, MainActivity.class);
                                mContext.startActivity(i);
                                ((Activity) mContext).finish();
                            }

                            // Only order requests carry a payment method; cash on delivery goes straight back home
                            if (orderParams != null && "COD".equals(orderParams.opt("payment_method"))) {
                                mView.message(message);

                                hideLoading();

                                Intent i = new Intent(mContext, MainActivity.class);
                                mContext.startActivity(i);
                                ((Activity) mContext).finish();
                            } else if (orderParams != null && orderParams.has("payment_method")) {
                                // Any other payment method stays on this screen with the message
                                mView.message(message);

                                hideLoading();
                            }
                        } else {
                            // Non-200 from the first call: the server's message is shown, the
                            // dialog closes, and no flag branch or follow-up request runs.
                            mView.message(message);

                            hideLoading();
                        }

                    } catch (JSONException e) {
                        // A reply missing "status" or "message" is only logged here.
                        e.printStackTrace();
                    }

                },
                error -> {
                    // A network failure of the first call shows the generic alert. For deletes,
                    // the follow-up request is then never sent.
                    hideLoading();
                    alert();
                }
        );

        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueueHolder.get(mContext).add(request);
    }

    /**
     * The body leaves out hospital_code, hospital_id and customer_status, which only create sends.
     * Success reopens FormShipmentActivity when isNavigateShipmentActivity is true, and otherwise
     * opens HowToUseDrugActivity for data's id.
     */
    private void updateShipment(Shipment data, boolean isNavigateShipmentActivity) {
        JSONObject mainParams = null;

        try {
            mainParams = new JSONObject();
            mainParams.put("recipe_number", data.getRecipeNumber());
            mainParams.put("package_name", data.getPackageName());
            mainParams.put("customer_name", data.getCustomerName());
            mainParams.put("customer_phone", data.getCustomerPhone());
            mainParams.put("customer_address", data.getCustomerAddress());
            mainParams.put("user_id", data.getUserId());
            mainParams.put("is_priority", data.getIsPriority());
            mainParams.put("shipping_cost", data.getShippingCost());
            mainParams.put("customer_birthday", data.getCustomerBirthday());

            // isEdit is the negation of isNavigateShipmentActivity, so exactly one of the two
            // navigation branches in sendRequest runs. The "" id is unused because isDelete is
            // false.
            sendRequest(
                    apiOneX.updateShipment(data.getId()),
                    mainParams,
                    data,
                    isNavigateShipmentActivity,
                    !isNavigateShipmentActivity,
                    false,
                    "",
                    false
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the created, delivery, completed and canceled tabs. It parses the same fields as
     * readPending, and for eligible items it also reads the driver's name and number plate.
     */
    private void getShipmentListByStatus(RecyclerView recyclerView,
                                         TextView textView,
                                         ProgressBar progressBar,
                                         String url,
                                         ArrayList<Shipment> shipmentList) {

        // Hides both views until the reply. On 200 the caller's progress bar is hidden and the
        // RecyclerView shown; otherwise the message is shown in textView.
        recyclerView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    try {
                        int status = response.getInt("status");
                        String message = response.getString("message");
                        if (status == 200) {

                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject jsonObjectData = data.getJSONObject(i);

                                String id = jsonObjectData.getString("id");
                                String recipe_number = jsonObjectData.getString("recipe_number");
                                String package_name = jsonObjectData.getString("package_name");
                                String customer_name = jsonObjectData.getString("customer_name");
                                String customer_phone = jsonObjectData.getString("customer_phone");
                                String customer_address = jsonObjectData.getString("customer_address");
                                String receiver_name = jsonObjectData.getString("receiver_name");

                                String shipmentPending = jsonObjectData.getString("shipment_pending");
                                String shipmentCreated = jsonObjectData.getString("shipment_created");
                                String shipmentDelivery = jsonObjectData.getString("shipment_delivery");
                                String shipmentCompleted = jsonObjectData.getString("shipment_completed");
                                String shipmentCanceled = jsonObjectData.getString("shipment_canceled");

                                String userId = jsonObjectData.getString("user_id");
                                String isPriority = jsonObjectData.getString("is_priority");
                                String courierId = jsonObjectData.getString("courier_id");
                                String shippingCost = jsonObjectData.getString("shipping_cost");

                                String receiveTime = jsonObjectData.getString("shipment_completed");

                                String customerBirthday = jsonObjectData.getString("customer_birthday");

                                Shipment shipment;

                                // Missing timestamps arrive as the text "null" and are compared as
                                // strings. For example, pending and created set with delivery and
                                // completed "null" makes both groups false, so the item gets empty
                                // driver fields. Setting delivery makes the condition true.
                                if ((shipmentPending.equals("null") || shipmentCreated.equals("null")) || (!shipmentDelivery.equals("null") || !shipmentCompleted.equals("null"))) {
                                    // A set canceled timestamp always wins: the item gets empty
                                    // driver fields even if delivery or completed are set.
                                    if (shipmentCanceled.equals("null")) {
                                        // Required in the reply whenever this branch runs. A
                                        // missing key throws, which ends the loop and leaves the
                                        // adapter unset.
                                        String driverName = jsonObjectData.getString("fullname");
                                        String driverNumberPlate = jsonObjectData.getString("number_plate");
                                        shipment =
                                                new Shipment(
                                                        id,
                                                        recipe_number,
                                                        package_name,
                                                        customer_name,
                                                        customer_phone,
                                                        customer_address,
                                                        receiver_name,
                                                        shipmentPending,
                                                        shipmentCreated,
                                                        shipmentDelivery,
                                                        shipmentCompleted,
                                                        shipmentCanceled,
                                                        userId,
                                                        isPriority,
                                                        courierId,
                                                        shippingCost,
                                                        driverName,
                                                        driverNumberPlate,
                                                        receiveTime,
                                                        customerBirthday
                                                );
                                    } else {
                                        shipment =
                                                new Shipment(
                                                        id,
                                                        recipe_number,
                                                        package_name,
                                                        customer_name,
                                                        customer_phone,
                                                        customer_address,
                                                        receiver_name,
                                                        shipmentPending,
                                                        shipmentCreated,
                                                        shipmentDelivery,
                                                        shipmentCompleted,
                                                        shipmentCanceled,
                                                        userId,
                                                        isPriority,
                                                        courierId,
                                                        shippingCost,
                                                        "",
                                                        "",
                                                        receiveTime,
                                                        customerBirthday
                                                );
                                    }
                                } else {
                                    shipment =
                                            new Shipment(
                                                    id,
                                                    recipe_number,
                                                    package_name,
                                                    customer_name,
                                                    customer_phone,
                                                    customer_address,
                                                    receiver_name,
                                                    shipmentPending,
                                                    shipmentCreated,
                                                    shipmentDelivery,
                                                    shipmentCompleted,
                                                    shipmentCanceled,
                                                    userId,
                                                    isPriority,
                                                    courierId,
                                                    shippingCost,
                                                    "",
                                                    "",
                                                    receiveTime,
                                                    customerBirthday
                                            );
                                }

                                // Appended to the caller's list; nothing here clears it first.
                                shipmentList.add(shipment);
                            }

                            // The adapter is attached only after the whole array parses. The list
                            // keeps any items added before a parse error even when no adapter is
                            // set.
                            ShipmentAdapter adapter = new ShipmentAdapter(mContext, shipmentList);
                            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                            recyclerView.setAdapter(adapter);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    // Network failure closes the shared dialog and shows the generic alert. The
                    // progress bar stays visible, and both list views stay hidden.
                    hideLoading();
                    alert();
                }
        );

        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        RequestQueueHolder
                .get(mContext)
                .add(request);
    }

    /**
     * A new non-cancelable dialog with a fixed generic text is built on each call. Two failures in
     * a row stack two dialogs.
     */
    private void alert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setCancelable(false);
        alert.setTitle("Pemberitahuan");
        alert.setMessage("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
        alert.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        alert.show();
    }
}

/*
 * Runs the drug list and drug form screens over Volley, turning JSON replies into RecyclerView
 * rows, spinner entries, messages to the view and alert dialogs. read and readDrugType send GETs.
 * create, update and delete all go through sendRequest, which POSTs with the shared progress
 * dialog showing and, on status 200, starts DrugActivity afresh and finishes the current screen.
 * readDrugType must have run, and the spinner must have reported a selection, before create or
 * update can pass their checks, because its listener is the only writer of drugTypeId. The Context
 * must be an Activity, since it is cast for finish().
 */
package id.onex.hospitalshipment.core.drug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import id.onex.hospitalshipment.adapter.DrugAdapter;
import id.onex.hospitalshipment.model.Drug;
import id.onex.hospitalshipment.model.DrugType;
import id.onex.hospitalshipment.ui.activity.drug.DrugActivity;
import id.onex.hospitalshipment.util.api.APIOneX;
import id.onex.hospitalshipment.util.api.RequestQueueHolder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugPresenter implements DrugContract.Presenter {
    private final Context mContext;
    /**
     * One dialog per presenter, reused by every showLoading and hideLoading pair.
     */
    private final ProgressDialog progressDialog;
    private final DrugContract.View mView;
    private final APIOneX apiOneX;
    /**
     * Id of the spinner's current drug type. It is null until the spinner reports a selection, and
     * "0" while the placeholder entry is selected.
     */
    private String drugTypeId;

    public DrugPresenter(Context mContext, DrugContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.apiOneX = new APIOneX();
        this.progressDialog = new ProgressDialog(mContext);
    }

    @Override
    public void read(RecyclerView recyclerView, TextView emptyResult, ProgressBar progressBar, String hospitalId) {
        // Both stay hidden until the response arrives. progressBar is never shown here, only
        // hidden once a response is parsed or the request fails.
        recyclerView.setVisibility(View.GONE);
        emptyResult.setVisibility(View.GONE);

        // A new list on each call, filled only inside the response callback, so every read builds
        // a fresh adapter.
        ArrayList<Drug> drugList = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, apiOneX.drug(hospitalId), null, response -> {
            try {
                int status = response.getInt("status");
                String message = response.getString("message");

                // The JSON status field decides the outcome, not the HTTP code. Any other value
                // puts the server's message in emptyResult instead of the list, and a 200 with an
                // empty data array shows an empty list.
                if (status == 200) {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    JSONArray responseArray = response.getJSONArray("data");

                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);

                        String drugId = jsonObject.getString("id");
                        String drugName = jsonObject.getString("drug_name");
                        String drugPhoto = jsonObject.getString("drug_photo");
                        String drugTypeName = jsonObject.getString("drug_type_name");

                        Drug drug = new Drug(drugId, drugName, drugPhoto, drugTypeName);
                        drugList.add(drug);
                    }

                    DrugAdapter drugAdapter = new DrugAdapter(mContext, drugList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    recyclerView.setAdapter(drugAdapter);
                } else {
                    progressBar.setVisibility(View.GONE);
                    emptyResult.setVisibility(View.VISIBLE);
                    emptyResult.setText(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
        });
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier;
        // readDrugType and sendRequest set the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call adds to the app's one request queue.
        RequestQueueHolder.get(mContext).add(jsonObjectRequest);
    }

    @Override
    public void create(String drugName, String drugTypeName, Bitmap drugPhoto, String hospitalId) {
        // Besides non-empty text, the placeholder label is rejected by name, because selecting it
        // still sets drugTypeId to the non-empty "0". A photo is required here, unlike in update.
        if (!drugName.isEmpty() && !drugTypeName.isEmpty() && !drugTypeName.equals("Pilih Jenis Obat") && drugTypeId != null && !drugTypeId.isEmpty() && drugPhoto != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("drug_name", drugName);
                params.put("drug_photo", encodeDrugPhoto(drugPhoto));
                params.put("drug_type", drugTypeId);
                params.put("hospital_id", hospitalId);

                sendRequest(apiOneX.createDrug(), params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mView.message("Form atau foto tidak boleh kosong");
        }
    }

    @Override
    public void update(String drugId, String drugName, String drugTypeName, Bitmap drugPhoto) {
        // No photo check here. With a null Bitmap, encodeDrugPhoto returns null, and Android's
        // JSONObject.put drops a key given a null value, so the body then carries only the name
        // and the type.
        if (!drugName.isEmpty() && !drugTypeName.isEmpty() && !drugTypeName.equals("Pilih Jenis Obat") && drugTypeId != null && !drugTypeId.isEmpty()) {
            try {
                JSONObject params = new JSONObject();
                params.put("drug_name", drugName);
                params.put("drug_photo", encodeDrugPhoto(drugPhoto));
                params.put("drug_type", drugTypeId);

                // No hospital_id is sent on update; the drug is addressed by drugId in the URL.
                sendRequest(apiOneX.updateDrug(drugId), params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mView.message("Form tidak boleh kosong");
        }
    }

    @Override
    public void delete(Drug drug) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage("Apakah kamu yakin akan menghapus " + drug.getDrugName().toUpperCase() + "?");
        // Deletion only happens after confirmation. The POST carries no body, because the drug is
        // named by its id in the URL.
        builder.setPositiveButton("Hapus", (dialogInterface, i) -> sendRequest(apiOneX.deleteDrug(drug.getId()), null));
        builder.setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    @Override
    public void readDrugType(Spinner spinnerDrugType, boolean isUpdate, String drugTypeName, String hospitalId) {
        // Both lists start with the same placeholder at index 0 and grow in step, so spinner
        // position i maps straight to drugTypeList.get(i). For example, a data array holding {id
        // 5, Tablet} gives position 0 the placeholder and position 1 Tablet, and picking position
        // 1 sets drugTypeId to 5.
        ArrayList<DrugType> drugTypeList = new ArrayList<>();
        drugTypeList.add(new DrugType("0", "Pilih Jenis Obat"));

        ArrayList<String> spinnerList = new ArrayList<>();
        spinnerList.add("Pilih Jenis Obat");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, apiOneX.drugType(hospitalId), null, response -> {
            try {
                // Only the data array is read here; the status field is not checked.
                JSONArray responseArray = response.getJSONArray("data");

                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject jsonObject = responseArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("drug_type_name");

                    DrugType drugType = new DrugType(id, name);
                    drugTypeList.add(drugType);
                    spinnerList.add(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is built after the try block, so the spinner gets at least the
            // placeholder even when parsing fails.
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, spinnerList);
            stringArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            spinnerDrugType.setAdapter(stringArrayAdapter);

            // This listener is the only place drugTypeId is assigned, so create and update see
            // whatever the spinner last reported.
            spinnerDrugType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                    drugTypeId = drugTypeList.get(i).getId();
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // In edit mode, the first entry whose name equals drugTypeName is selected, and the
            // listener above then reports its id. With no match, the spinner stays on the
            // placeholder.
            if (isUpdate) {
                for (int i = 0; i < drugTypeList.size(); i++) {
                    if (drugTypeList.get(i).getName().equals(drugTypeName)) {
                        spinnerDrugType.setSelection(i);
                        // return only leaves this response callback, which ends the search at the
                        // first match.
                        return;
                    }
                }
            }
        }, error -> alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi"));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueHolder.get(mContext).add(jsonObjectRequest);
    }

    /**
     * params is null for delete, which gives a POST without a body. The non-cancelable dialog is
     * shown before queueing, so the user cannot act until a reply or error arrives.
     */
    private void sendRequest(String url, JSONObject params) {
        showLoading();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, response -> {
            try {
                int status = response.getInt("status");
                String message = response.getString("message");

                // The server message reaches the view for any status, and the dialog is dismissed
                // only after that.
                if (status == 200) {
                    Intent intent = new Intent(mContext, DrugActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }

                mView.message(message);
                hideLoading();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // On HTTP errors, the alert shows the "message" of a JSON error body, and the generic
            // text for any other failure.
            hideLoading();
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                try {
                    // The error body is decoded with the platform default charset before parsing.
                    String res = new String(response.data);
                    JSONObject jsonError = new JSONObject(res);
                    String message = jsonError.getString("message");
                    alert(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                }
            } else {
                alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueHolder.get(mContext).add(jsonObjectRequest);
    }

    /**
     * It is not cancelable, so it stays up until hideLoading runs from one of sendRequest's
     * callbacks.
     */
    private void showLoading() {
        progressDialog.setTitle("Memuat");
        progressDialog.setMessage("Tunggu saat memuat...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideLoading() {
        progressDialog.dismiss();
    }

    private String encodeDrugPhoto(Bitmap drugPhoto) {
        if (drugPhoto == null) return null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 10 here, and the image is not
        // shrunk by it.
        drugPhoto.compress(Bitmap.CompressFormat.PNG, 10, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output. The string goes straight into the
        // drug_photo field.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * A non-cancelable dialog that only its OK button closes, used for network failures and for
     * server error messages.
     */
    private void alert(String textMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle("Pemberitahuan");
        builder.setMessage(textMessage);
        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }
}

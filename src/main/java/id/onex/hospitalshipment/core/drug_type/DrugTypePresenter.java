/*
 * Manages a hospital's drug types over Volley. read fills a RecyclerView from a GET. create,
 * update and delete all reach sendRequest, which POSTs while the shared progress dialog shows. On
 * a status of 200, sendRequest starts DrugTypeActivity afresh and finishes the current screen.
 * Editing happens in a dialog built from the form_drug_type layout. The Context must be an
 * Activity, since it is cast both for the layout inflater and for finish().
 */
package id.onex.hospitalshipment.core.drug_type;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.adapter.DrugTypeAdapter;
import id.onex.hospitalshipment.model.DrugType;
import id.onex.hospitalshipment.ui.activity.drug_type.DrugTypeActivity;
import id.onex.hospitalshipment.util.api.APIOneX;
import id.onex.hospitalshipment.util.api.RequestQueueHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugTypePresenter implements DrugTypeContract.Presenter {
    private final Context mContext;
    /**
     * Shared by showLoading and hideLoading across every request this presenter sends.
     */
    private final ProgressDialog progressDialog;
    private final DrugTypeContract.View mView;
    private final APIOneX apiOneX;

    public DrugTypePresenter(Context mContext, DrugTypeContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.apiOneX = new APIOneX();
        this.progressDialog = new ProgressDialog(mContext);
    }

    @Override
    public void read(RecyclerView recyclerView, TextView emptyResult, ProgressBar progressBar, String hospitalId) {
        // Both stay hidden until the response arrives. The progress bar is only ever hidden here,
        // with the answer or on a failure.
        recyclerView.setVisibility(View.GONE);
        emptyResult.setVisibility(View.GONE);

        // A new list on each call; rows are added only from the response callback.
        ArrayList<DrugType> drugTypeList = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, apiOneX.drugType(hospitalId), null, response -> {
            try {
                int status = response.getInt("status");
                String message = response.getString("message");

                // The JSON status field, not the HTTP code, chooses between the list and the
                // server's message in emptyResult. An empty data array still shows the list, with
                // no rows.
                if (status == 200) {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    JSONArray responseArray = response.getJSONArray("data");

                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);

                        String id = jsonObject.getString("id");
                        String drugTypeName = jsonObject.getString("drug_type_name");

                        DrugType drugType = new DrugType(id, drugTypeName);
                        drugTypeList.add(drugType);
                    }

                    // The adapter is replaced on each read rather than updated in place.
                    DrugTypeAdapter drugTypeAdapter = new DrugTypeAdapter(mContext, drugTypeList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    recyclerView.setAdapter(drugTypeAdapter);
                } else {
                    progressBar.setVisibility(View.GONE);
                    emptyResult.setVisibility(View.VISIBLE);
                    emptyResult.setText(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // Any network or HTTP failure hides the bar and shows the fixed alert text.
            progressBar.setVisibility(View.GONE);
            alert();
        });
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier, the
        // same policy sendRequest sets.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueHolder.get(mContext).add(jsonObjectRequest);
    }

    @Override
    public void create(String drugTypeName, String hospitalId) {
        // Only emptiness is checked, so a name made only of spaces passes and is sent as it is.
        if (drugTypeName.isEmpty()) {
            mView.message("Jenis obat tidak boleh kosong");
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("drug_type_name", drugTypeName);
                params.put("hospital_id", hospitalId);

                sendRequest(apiOneX.createDrugType(), params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(DrugType drugType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        // Inflated with a null parent because the dialog hosts the view; the cast needs mContext
        // to be an Activity.
        android.view.View formDrugType = ((Activity) mContext).getLayoutInflater().inflate(R.layout.form_drug_type, null);

        alertDialog.setView(formDrugType);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Ubah Jenis Obat");

        EditText mDrugTypeName = formDrugType.findViewById(R.id.et_drug_type_name);
        mDrugTypeName.setText(drugType.getName());

        // There are three outcomes. Empty text shows a message. An unchanged name closes the
        // dialog without a request. A new name POSTs only drug_type_name, with the type named by
        // its id in the URL.
        alertDialog.setPositiveButton("Ubah", (dialog, which) -> {
            String newDrugTypeName = mDrugTypeName.getText().toString();

            if (newDrugTypeName.isEmpty()) {
                mView.message("Jenis obat tidak boleh kosong");
            } else if (drugType.getName().equals(newDrugTypeName)) {
                dialog.dismiss();
            } else {
                try {
                    JSONObject params = new JSONObject();
                    params.put("drug_type_name", newDrugTypeName);
                    sendRequest(apiOneX.updateDrugType(drugType.getId()), params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("Batal", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    @Override
    public void delete(DrugType drugType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage("Apakah kamu yakin akan menghapus " + drugType.getName().toUpperCase() + "?");
        // The delete POST has no body, and this confirmation cannot be dismissed by tapping
        // outside it.
        builder.setPositiveButton("Hapus", (dialogInterface, i) -> sendRequest(apiOneX.deleteDrugType(drugType.getId()), null));
        builder.setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    private void showLoading() {
        progressDialog.setTitle("Memuat");
        progressDialog.setMessage("Tunggu saat memuat...");
        progressDialog.setCancelable(false);
        // It is not cancelable, so only hideLoading closes it.
        progressDialog.show();
    }

    private void hideLoading() {
        progressDialog.dismiss();
    }

    /**
     * params is null for delete, which gives a POST without a body. The dialog is shown first and
     * dismissed in both callbacks.
     */
    private void sendRequest(String url, JSONObject params) {
        showLoading();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, response -> {
            try {
                int status = response.getInt("status");
                String message = response.getString("message");

                // On success the list screen restarts and this one finishes. The server's message
                // reaches the view for any status.
                if (status == 200) {
                    Intent intent = new Intent(mContext, DrugTypeActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }

                mView.message(message);
                hideLoading();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideLoading();
            alert();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueHolder.get(mContext).add(jsonObjectRequest);
    }

    /**
     * Every failure shows this same fixed text, whatever the server returned.
     */
    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle("Pemberitahuan");
        builder.setMessage("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }
}

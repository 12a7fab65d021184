/*
 * Loads, adds, edits and deletes drug usage instructions for one shipment by calling a JSON HTTP
 * API through Volley, and draws the results straight into widgets the caller passes in. read fills
 * a RecyclerView. readDrug fills the drug-name autocomplete and appends to the shared drugList,
 * which create and the edit dialog search to turn the chosen name into a drug id. Every write goes
 * through sendRequest, which shows a blocking progress dialog and, on status 200, restarts
 * HowToUseDrugActivity for the same shipment and finishes the current one. This is why mContext
 * must be an Activity.
 */
package id.onex.hospitalshipment.core.how_to_use_drug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.adapter.HowToUseDrugAdapter;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.model.Drug;
import id.onex.hospitalshipment.model.HowToUseDrug;
import id.onex.hospitalshipment.ui.activity.how_to_use_drug.HowToUseDrugActivity;
import id.onex.hospitalshipment.util.api.APIOneX;
import id.onex.hospitalshipment.util.api.RequestQueueHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the account view, so messages from its own AccountPresenter appear as toasts
 * through message().
 */
public class HowToUseDrugPresenter implements HowToUseDrugContract.Presenter, AccountContract.View {
    private final Context mContext;
    private final HowToUseDrugContract.View mView;
    private final APIOneX apiOneX;
    private final ProgressDialog progressDialog;
    /**
     * readDrug appends to this list and never clears it. Name lookups stop at the first match, so
     * repeated loads still give the same id for a name.
     */
    private final ArrayList<Drug> drugList = new ArrayList<>();
    /**
     * Only used to supply the hospital id when the edit dialog loads its drug suggestions.
     */
    private AccountPresenter mPresenterAccount;

    public HowToUseDrugPresenter(Context context, HowToUseDrugContract.View mView) {
        this.mContext = context;
        this.mView = mView;
        apiOneX = new APIOneX();
        // One dialog is shared by all sendRequest calls; showLoading and hideLoading reuse it.
        progressDialog = new ProgressDialog(context);

        mPresenterAccount = new AccountPresenter(context, this);
    }

    @Override
    public void read(RecyclerView recyclerView, TextView textView, ProgressBar progressBar, Button save, String idShipment, boolean isDetail) {
        // Both stay hidden until the response decides which one to show; the progress bar is
        // hidden in both the 200 and non-200 branches, and on a failure.
        recyclerView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        String url = apiOneX.howToUseDrugByShipmentId(idShipment);
        // A new list is built on every call, so the adapter never sees rows from a previous load.
        ArrayList<HowToUseDrug> howToUseDrugList = new ArrayList<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                int status = response.getInt("status");
                String message = response.getString("message");

                // This is the status field inside the JSON body, not the HTTP code. Any other
                // value shows the server's message in textView instead of the list.
                if (status == 200) {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    JSONArray data = response.getJSONArray("data");
                    // Each element must carry all five keys. A missing one throws JSONException,
                    // which hides the progress bar and shows the generic alert.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        String id = object.getString("id");
                        String drugId = object.getString("drug_id");
                        String drugName = object.getString("drug_name");
                        String drugType = object.getString("how_to_use");
                        String shipmentId = object.getString("shipment_id");

                        HowToUseDrug list = new HowToUseDrug(id, drugId, drugName, drugType, shipmentId);
                        howToUseDrugList.add(list);
                    }

                    // isDetail is passed on to the adapter as well as deciding whether the save
                    // button appears.
                    HowToUseDrugAdapter adapter = new HowToUseDrugAdapter(mContext, howToUseDrugList, isDetail);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    recyclerView.setAdapter(adapter);

                    // Save appears only in edit mode with at least one row. This method never
                    // hides it again.
                    if (!isDetail && howToUseDrugList.size() > 0) {
                        save.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);

                    textView.setVisibility(View.VISIBLE);
                    textView.setText(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                alert();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            alert();
        });

        // The initial timeout is 0 ms, with Volley's default retry count and backoff multiplier.
        // readDrug and sendRequest use the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every request goes to the app's one shared queue.
        RequestQueue queue = RequestQueueHolder.get(mContext);
        queue.add(jsonObjectRequest);

    }

    @Override
    public void create(String drugName, String howToUseDrug, String shipmentId, AlertDialog dialog) {
        // "Pilih Obat" is the placeholder that readDrug puts first in the suggestions, so choosing
        // it counts as no choice. Only the drug name is checked here; the usage text is sent as
        // given.
        if (!drugName.equals("Pilih Obat") && !drugName.isEmpty()) {
            String drugId = null;
            // The lookup uses an exact, case-sensitive match against the loaded drugs. For
            // example, typing "para" without picking "Paracetamol" from the suggestions leaves
            // drugId null.
            for (int i = 0; i < drugList.size(); i++) {
                if (drugList.get(i).getDrugName().equals(drugName)) {
                    drugId = drugList.get(i).getId();
                    break;
                }
            }

            if (drugId == null) {
                mView.message("Silahkan memilih nama obat berdasarkan pilihan pada form");
            } else {
                // The dialog closes only after a valid drug is found, so a wrong name keeps the
                // form open for correction.
                dialog.dismiss();
                try {
                    JSONObject body = new JSONObject();
                    body.put("drug_id", drugId);
                    body.put("how_to_use", howToUseDrug);
                    body.put("shipment_id", shipmentId);

                    String url = apiOneX.createHowToUseDrug();
                    // The shipment id goes along so that the success path reopens the list for the
                    // same shipment.
                    sendRequest(url, body, shipmentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mView.message("Silahkan isi form terlebih dahulu");
        }
    }

    @Override
    public void update(HowToUseDrug data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The cast requires the context given to the constructor to be an Activity.
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.form_how_to_use_drug, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle("Ubah Cara Penggunaan Obat");

        AutoCompleteTextView mDrugName = view.findViewById(R.id.actv_drug_name);
        EditText mHowToUseDrug = view.findViewById(R.id.et_how_to_use_drug);

        // This loads suggestions asynchronously. Because isUpdate is true, the field is set to the
        // current drug name once the list arrives, and more entries are appended to drugList.
        readDrug(mDrugName, data.getDrugName(), true, mPresenterAccount.getHospitalId());
        mHowToUseDrug.setText(data.getHowToUseDrug());

        // The listener is left null here and attached after show(). That way a click does not
        // auto-dismiss the dialog, and a failed check keeps it open.
        builder.setPositiveButton("Ubah", null);
        builder.setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();

        // getButton only returns the button after show(), which is why this step comes after
        // dialog.show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view1 -> {
            String drugName = mDrugName.getText().toString();
            String howToUseDrug = mHowToUseDrug.getText().toString();

            // In the edit dialog, unlike create, an empty usage text is also rejected.
            if (!drugName.equals("Pilih Obat") && !drugName.isEmpty() && !howToUseDrug.isEmpty()) {
                // If neither field changed, the dialog just closes and no request is sent.
                if (!data.getDrugName().equals(drugName) || !data.getHowToUseDrug().equals(howToUseDrug)) {
                    String drugId = null;
                    for (int i = 0; i < drugList.size(); i++) {
                        if (drugList.get(i).getDrugName().equals(drugName)) {
                            drugId = drugList.get(i).getId();
                            break;
                        }
                    }

                    if (drugId == null) {
                        mView.message("Silahkan memilih nama obat berdasarkan pilihan pada form");
                    } else {
                        dialog.dismiss();
                        try {
                            JSONObject body = new JSONObject();
                            body.put("drug_id", drugId);
                            body.put("how_to_use", howToUseDrug);
                            // The shipment id comes from the existing record, since the form has
                            // no field for it.
                            body.put("shipment_id", data.getShipmentId());

                            String url = apiOneX.updateHowToUseDrug(data.getId());
                            sendRequest(url, body, data.getShipmentId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            } else {
                mView.message("Silahkan isi form terlebih dahulu");
            }
        });
    }

    @Override
    public void delete(HowToUseDrug data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage("Apakah kamu yakin akan menghapus cara penggunaan " + data.getDrugName().toUpperCase() + "?");
        builder.setPositiveButton("Hapus", (dialogInterface, i) -> {
            String url = apiOneX.deleteHowToUseDrug(data.getId());
            // No body is sent. sendRequest still issues a POST, and the target URL alone selects
            // the record. The button's click closes the confirmation on its own.
            sendRequest(url, null, data.getShipmentId());
        });
        builder.setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    @Override
    public void readDrug(AutoCompleteTextView autoCompleteDrugName, String nameOfDrug, boolean isUpdate, String hospitalId) {
        // A placeholder with id "0" goes first in both lists so the suggestion names stay aligned
        // with drugList. create and update reject it by its name.
        drugList.add(new Drug("0", "Pilih Obat", "", ""));
        ArrayList<String> drugNameList = new ArrayList<>();
        drugNameList.add("Pilih Obat");

        String url = apiOneX.drug(hospitalId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                int status = response.getInt("status");

                // Any status other than 200 leaves the field without an adapter and shows no
                // message.
                if (status == 200) {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        String idDrug = object.getString("id");
                        String drugName = object.getString("drug_name");
                        String drugPhoto = object.getString("drug_photo");
                        String drugType = object.getString("drug_type_name");

                        Drug list = new Drug(idDrug, drugName, drugPhoto, drugType);
                        drugList.add(list);
                        drugNameList.add(drugName);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, drugNameList);
                    // Suggestions appear only after two characters are typed.
                    autoCompleteDrugName.setThreshold(2);
                    autoCompleteDrugName.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs even when the status was not 200 or parsing failed. It then matches only
            // against entries already in drugList from earlier loads, and a name with no match
            // leaves the field unchanged.
            if (isUpdate) {
                for (int i = 0; i < drugList.size(); i++) {
                    if (drugList.get(i).getDrugName().equals(nameOfDrug)) {
                        autoCompleteDrugName.setText(drugList.get(i).getDrugName());
                        break;
                    }
                }
            }
        }, error -> {
            // On a network error the alert is shown and the edit field is not pre-filled.
            alert();
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestQueueHolder.get(mContext);
        queue.add(jsonObjectRequest);
    }

    private void showLoading() {
        progressDialog.setTitle("Memuat");
        progressDialog.setMessage("Tunggu saat memuat...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideLoading() {
        progressDialog.dismiss();
    }

    private void sendRequest(String url, JSONObject body, String shipmentId) {
        showLoading();

        // The same request serves create, update and delete; body is null for delete.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, body, response -> {
            try {
                int status = response.getInt("status");
                String message = response.getString("message");

                // On success the list activity is restarted for the same shipment and the current
                // one finished, so the list reloads from the server rather than being patched
                // locally.
                if (status == 200) {
                    Intent intent = new Intent(mContext, HowToUseDrugActivity.class);
                    intent.putExtra("shipment_id", shipmentId);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }

                // The server's message is shown whether or not the status was 200, so failures
                // reach the user as a toast.
                mView.message(message);
                hideLoading();
            } catch (JSONException e) {
                e.printStackTrace();
                // The dialog is closed on every outcome, including unreadable responses, before
                // the alert appears.
                hideLoading();
                alert();
            }
        }, error -> {
            hideLoading();
            alert();
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestQueueHolder.get(mContext);
        queue.add(jsonObjectRequest);
    }

    /**
     * Generic error dialog used for any network failure or unreadable answer.
     */
    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so the user must press OK to close it.
        builder.setCancelable(false);
        builder.setTitle("Pemberitahuan");
        builder.setMessage("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
        builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Called by AccountPresenter through AccountContract.View. The toast is shown on mContext.
     */
    @Override
    public void message(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}

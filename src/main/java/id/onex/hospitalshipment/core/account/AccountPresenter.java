/*
 * Handles sign-up, sign-in, session storage and profile display for the account screens. It sends
 * JSON requests through Volley and reports back through the view's message callback or a modal
 * alert. getHospital fills the shared hospitalList and a spinner, and register later resolves the
 * chosen hospital name to its id from that list, so the list response must arrive before register
 * can succeed. A successful login writes eleven string entries to private shared preferences;
 * autoLogin, getProfile and the getters read them back and logout clears them. Navigation finishes
 * the current screen, so the constructor's context has to be an Activity.
 */
package id.onex.hospitalshipment.core.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import id.onex.hospitalshipment.model.Hospital;
import id.onex.hospitalshipment.model.User;
import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.account.LoginActivity;
import id.onex.hospitalshipment.ui.activity.wallet.register.RegisterWalletActivity;
import id.onex.hospitalshipment.util.api.APIOneX;
import id.onex.hospitalshipment.util.api.RequestQueueHolder;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenter implements AccountContract.Presenter {
    private final Context mContext;
    private final AccountContract.View mView;
    private final APIOneX apiOneX;
    private final ProgressDialog progressDialog;
    private final SharedPreferences sharedPreferences;
    /**
     * Filled by getHospital: a placeholder with id "0" first, then each hospital from the server
     * in response order. register searches it by display name.
     */
    private final ArrayList<Hospital> hospitalList = new ArrayList<>();

    /**
     * Preference keys shared by setSession, autoLogin, getProfile and the getters. Renaming one
     * leaves values already stored under the old key unread.
     */
    private final String ID_KEY = "id_key";
    private final String FULLNAME_KEY = "fullname_key";
    private final String EMAIL_KEY = "email_key";
    private final String PHONE_KEY = "phone_key";
    private final String HOSPITAL_ID_KEY = "hospital_id_key";
    private final String HOSPITAL_CODE_KEY = "hospital_code_key";
    private final String HOSPITAL_NAME_KEY = "hospital_name_key";
    private final String HOSPITAL_PHONE_KEY = "hospital_phone_key";
    private final String HOSPITAL_ADDRESS_KEY = "hospital_address_key";
    private final String HOSPITAL_CITY_KEY = "hospital_city_key";
    private final String ENABLE_COD_PAYMENT = "enable_cod_payment";

    /**
     * The progress dialog and preferences are bound to the given context. The preferences live in
     * the private file "shared_prefs", which logout clears entirely.
     */
    public AccountPresenter(Context context, AccountContract.View view) {
        mContext = context;
        mView = view;

        apiOneX = new APIOneX();
        progressDialog = new ProgressDialog(context);
        sharedPreferences = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public void register(String fullName, String phone, String email, String password, String hospitalName) {
        // Checks run in order: all fields filled, email format, length of at least 8, then
        // character classes. Only the first failure is reported through the view, and nothing is
        // sent.
        if (!fullName.isEmpty() && !phone.isEmpty() && !email.isEmpty() && !password.isEmpty() && !hospitalName.isEmpty()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                if (password.length() >= 8) {
                    // Requires at least one lowercase letter, one uppercase letter, one digit and
                    // one of the listed symbols or a space. For example "Abcdefg1" is rejected for
                    // lacking a symbol, while "Abcdefg1!" passes.
                    String regex = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[-+_!@#$%^&*., ?]).+$";
                    Pattern pattern = Pattern.compile(regex);
                    if (pattern.matcher(password).matches()) {
                        showLoading();

                        // Stays "0" unless a list entry has exactly this name. The placeholder
                        // entry also has id "0", so leaving the spinner on its first item, or
                        // calling before the hospital list has loaded, ends in the alert below.
                        // With duplicate names the loop keeps the last match.
                        String hospitalId = "0";
                        try {
                            for (int i = 0; i < hospitalList.size(); i++) {
                                if (hospitalList.get(i).getHospitalName().equals(hospitalName)) {
                                    hospitalId = hospitalList.get(i).getHospitalId();
                                }
                            }

                            if (hospitalId.equals("0")) {
                                alert("Oops, silahkan memilih rumah sakit berdasarkan pilihan pada form");
                                hideLoading();
                            } else {
                                // The hospital is sent as its resolved id, not as the name typed
                                // or picked.
                                JSONObject data = new JSONObject();
                                data.put("fullname", fullName);
                                data.put("phone", phone);
                                data.put("email", email);
                                data.put("password", password);
                                data.put("hospital_id", hospitalId);
                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiOneX.register(), data,
                                        response -> {
                                            try {
                                                int status = response.getInt("status");
                                                String message = response.getString("message");
                                                // The server's message is shown whatever the status.
                                                // Only 200 moves on to wallet registration, carrying
                                                // the phone and name the user entered rather than
                                                // anything from the response.
                                                mView.message(message);
                                                hideLoading();
                                                if (status == 200) {
                                                    Intent intent = new Intent(mContext, RegisterWalletActivity.class);
                                                    intent.putExtra("phone", phone);
                                                    intent.putExtra("fullname", fullName);
                                                    mContext.startActivity(intent);
                                                    ((Activity) mContext).finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        },
                                        error -> {
                                            hideLoading();
                                            alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                                        });
                                // Sets the initial timeout argument to 0 and keeps Volley's
                                // default retry count and backoff multiplier. The same policy is
                                // applied to every request in this class.
                                request.setRetryPolicy(new DefaultRetryPolicy(
                                        0,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                // Each call adds to the app's one shared request queue.
                                RequestQueue requestQueue = RequestQueueHolder.get(mContext);
                                requestQueue.add(request);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mView.message("Kata sandi harus mengandung huruf besar, huruf kecil, angka, dan karakter");
                    }
                } else {
                    mView.message("Panjang kata sandi minimal 8");
                }
            } else {
                mView.message("Format email tidak sesuai");
            }
        } else {
            mView.message("Form tidak boleh kosong");
        }
    }

    @Override
    public void login(String email, String password) {
        // Same checks, messages and order as register, all run before any request is sent.
        if (!email.isEmpty() && !password.isEmpty()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                if (password.length() >= 8) {
                    String regex = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[-+_!@#$%^&*., ?]).+$";
                    Pattern pattern = Pattern.compile(regex);
                    if (pattern.matcher(password).matches()) {
                        showLoading();
                        try {
                            JSONObject data = new JSONObject();
                            data.put("email", email);
                            data.put("password", password);
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiOneX.login(), data,
                                    response -> {
                                        try {
                                            int status = response.getInt("status");
                                            String message = response.getString("message");
                                            mView.message(message);
                                            hideLoading();
                                            if (status == 200) {
                                                // Every field read below must be present in the
                                                // response. A missing one throws before setSession,
                                                // so no session entry is written and the screen
                                                // stays open.
                                                JSONObject userData = response.getJSONObject("data");

                                                String id = userData.getString("id");

                                                String fullname = userData.getString("fullname");
                                                String phone = userData.getString("phone");
                                                String userEmail = userData.getString("email");

                                                String hospitalId = userData.getString("hospital_id");
                                                String hospitalCode = userData.getString("hospital_code");
                                                String hospitalName = userData.getString("hospital_name");
                                                String hospitalPhone = userData.getString("hospital_phone");
                                                String hospitalAddress = userData.getString("hospital_address");
                                                String hospitalCity = userData.getString("hospital_city");
                                                String enableCODPayment = userData.getString("cod_payment");

                                                // cod_payment is kept as a string and later returned
                                                // unchanged by getEnableCODPayment.
                                                Hospital hospitalObj = new Hospital(hospitalId, hospitalCode, hospitalName, hospitalPhone, hospitalAddress, hospitalCity, enableCODPayment);
                                                User userObj = new User(id, fullname, phone, userEmail, hospitalObj);
                                                setSession(userObj);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    },
                                    error -> {
                                        hideLoading();
                                        alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                                    });
                            request.setRetryPolicy(new DefaultRetryPolicy(
                                    0,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            RequestQueue requestQueue = RequestQueueHolder.get(mContext);
                            requestQueue.add(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mView.message("Kata sandi harus mengandung huruf besar, huruf kecil, angka, dan karakter");
                    }
                } else {
                    mView.message("Panjang kata sandi minimal 8");
                }
            } else {
                mView.message("Format email tidak sesuai");
            }
        } else {
            mView.message("Form tidak boleh kosong");
        }
    }

    @Override
    public void autoLogin() {
        // Any one stored key is enough to open the main screen. setSession writes all of them
        // together and logout clears the whole file. When none is set, nothing happens and the
        // caller stays on its screen.
        if (sharedPreferences.getString(ID_KEY, null) != null
                || sharedPreferences.getString(FULLNAME_KEY, null) != null
                || sharedPreferences.getString(EMAIL_KEY, null) != null
                || sharedPreferences.getString(PHONE_KEY, null) != null
                || sharedPreferences.getString(HOSPITAL_ID_KEY, null) != null
                || sharedPreferences.getString(HOSPITAL_CODE_KEY, null) != null
                || sharedPreferences.getString(HOSPITAL_NAME_KEY, null) != null
                || sharedPreferences.getString(HOSPITAL_PHONE_KEY, null) != null
                || sharedPreferences.getString(HOSPITAL_ADDRESS_KEY, null) != null
                || sharedPreferences.getString(HOSPITAL_CITY_KEY, null) != null
                || sharedPreferences.getString(ENABLE_COD_PAYMENT, null) != null) {
            makeIntent(MainActivity.class);
        }
    }

    @Override
    public void getHospital(Spinner spinnerHospitalName) {
        // The placeholder is added first to both lists, so the spinner's first row is the prompt,
        // and its id "0" is what register treats as "no choice".
        Hospital hospitalObj = new Hospital("0", "", "Pilih Rumah Sakit", "", "", "", "");
        hospitalList.add(hospitalObj);

        ArrayList<String> hospitalNameList = new ArrayList<>();
        hospitalNameList.add("Pilih Rumah Sakit");

        showLoading();

        // A GET with no body. The spinner gets its adapter only when the response parses, so on an
        // error or a parse failure it keeps whatever adapter it had.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiOneX.hospital(), null,
                response -> {
                    try {
                        hideLoading();
                        JSONArray dataHospital = response.getJSONArray("data");

                        // Each hospital is appended to hospitalList and its name to
                        // hospitalNameList in the same step, so both lists grow in the same order.
                        for (int i = 0; i < dataHospital.length(); i++) {
                            JSONObject listHospital = dataHospital.getJSONObject(i);
                            String hospitalId = listHospital.getString("id");
                            String hospitalCode = listHospital.getString("hospital_code");
                            String hospitalName = listHospital.getString("hospital_name");
                            String hospitalPhone = listHospital.getString("hospital_phone");
                            String hospitalAddress = listHospital.getString("hospital_address");
                            String hospitalCity = listHospital.getString("hospital_city");
                            String enableCODPayment = listHospital.getString("cod_payment");

                            Hospital hospital = new Hospital(hospitalId, hospitalCode, hospitalName, hospitalPhone, hospitalAddress, hospitalCity, enableCODPayment);
                            hospitalList.add(hospital);
                            hospitalNameList.add(hospital.getHospitalName());
                        }

                        // Plain rows for the closed spinner and single-choice rows for the open
                        // dropdown.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, hospitalNameList);
                        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        spinnerHospitalName.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideLoading();
                    alert("Oops, terjadi sesuatu. Silahkan muat ulang aplikasi");
                });
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = RequestQueueHolder.get(mContext);
        requestQueue.add(request);
    }

    @Override
    public void getProfile(TextView avatar, TextView name, TextView email, TextView phoneNumber, TextView hospitalName, TextView hospitalAddress) {
        // The avatar is the first character of the stored full name in upper case, so a name
        // starting with "r" gives "R". This needs a non-empty name in preferences, that is, a
        // prior login.
        avatar.setText(sharedPreferences.getString(FULLNAME_KEY, null).substring(0, 1).toUpperCase());
        name.setText(sharedPreferences.getString(FULLNAME_KEY, null));
        email.setText(sharedPreferences.getString(EMAIL_KEY, null));
        phoneNumber.setText(sharedPreferences.getString(PHONE_KEY, null));
        hospitalName.setText(sharedPreferences.getString(HOSPITAL_NAME_KEY, null));
        hospitalAddress.setText(sharedPreferences.getString(HOSPITAL_ADDRESS_KEY, null));
    }

    @Override
    public void logout() {
        // clear removes every entry in shared_prefs, not only the session keys. apply lets the
        // login screen open without waiting for the disk write.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        makeIntent(LoginActivity.class);
    }

    @Override
    public String getUserId() {
        // These getters return null when no session is stored.
        return sharedPreferences.getString(ID_KEY, null);
    }

    @Override
    public String getPhoneNumber() {
        return sharedPreferences.getString(PHONE_KEY, null);
    }

    @Override
    public String getHospitalId() {
        return sharedPreferences.getString(HOSPITAL_ID_KEY, null);
    }

    @Override
    public String getHospitalCode() {
        return sharedPreferences.getString(HOSPITAL_CODE_KEY, null);
    }

    @Override
    public String getHospitalCity() {
        return sharedPreferences.getString(HOSPITAL_CITY_KEY, null);
    }

    @Override
    public String getFullName() {
        return sharedPreferences.getString(FULLNAME_KEY, null);
    }

    @Override
    public String getEnableCODPayment() {
        return sharedPreferences.getString(ENABLE_COD_PAYMENT, null);
    }

    /**
     * The dialog is not cancelable, so the user cannot close it. Each request path here calls
     * hideLoading in both its success and error handlers.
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

    /**
     * apply updates the in-memory preferences at once, so the main screen opened right after
     * already sees the new values through the getters.
     */
    private void setSession(User user) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_KEY, user.getUserId());
        editor.putString(FULLNAME_KEY, user.getFullName());
        editor.putString(PHONE_KEY, user.getPhone());
        editor.putString(EMAIL_KEY, user.getEmail());
        editor.putString(HOSPITAL_ID_KEY, user.getHospital().getHospitalId());
        editor.putString(HOSPITAL_CODE_KEY, user.getHospital().getHospitalCode());
        editor.putString(HOSPITAL_NAME_KEY, user.getHospital().getHospitalName());
        editor.putString(HOSPITAL_PHONE_KEY, user.getHospital().getHospitalPhone());
        editor.putString(HOSPITAL_ADDRESS_KEY, user.getHospital().getHospitalAddress());
        editor.putString(HOSPITAL_CITY_KEY, user.getHospital().getHospitalCity());
        editor.putString(ENABLE_COD_PAYMENT, user.getHospital().getEnableCODPayment());
        editor.apply();

        makeIntent(MainActivity.class);
    }

    /**
     * Starts the target screen and finishes the current one so Back does not return to it. The
     * cast fails unless mContext is an Activity.
     */
    private void makeIntent(Class<?> object) {
        Intent intent = new Intent(mContext, object);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    /**
     * A modal notice with one OK button; because it is not cancelable, only OK closes it. Used for
     * network errors and for an unresolved hospital choice.
     */
    private void alert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setCancelable(false);
        alert.setTitle("Pemberitahuan");
        alert.setMessage(message);
        alert.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        alert.show();
    }
}

/*
 * Creates a new wallet for the user. onCreate binds the views first, then builds the presenter and
 * has it fill the province and city spinners. After that it prefills the phone field from the
 * caller's extras. The create button sends the typed phone, the PIN, the selected city and the
 * full name from the intent to the presenter. The back key does not leave this screen; it only
 * shows a warning toast.
 */
package id.onex.hospitalshipment.ui.activity.wallet.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.core.wallet.WalletPresenter;

public class RegisterWalletActivity extends AppCompatActivity implements View.OnClickListener, WalletContract.View {
    private EditText mPhoneNumber, mPin;
    private Spinner mProvince, mCity;
    private Button mCreate;
    private WalletPresenter mPresenter;
    private String fullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_wallet);

        // initView has to run before initPresenter, because initPresenter hands the spinner fields
        // to the presenter.
        initView();
        initPresenter();
        onClickListener();
        getDataUser();
    }

    private void initPresenter() {
        mPresenter = new WalletPresenter(this, this);
        mPresenter.getProvinceAndCity(mProvince, mCity);
    }

    private void initView() {
        mPhoneNumber = findViewById(R.id.et_phone_number);
        mPin = findViewById(R.id.et_pin_wallet);
        mProvince = findViewById(R.id.sp_customer_province);
        mCity = findViewById(R.id.sp_customer_city);
        mCreate = findViewById(R.id.btn_create);
    }

    private void onClickListener() {
        mCreate.setOnClickListener(this);
    }

    private void getDataUser() {
        fullName = getIntent().getStringExtra("fullname");
        final String phone = getIntent().getStringExtra("phone");
        // With an empty phone extra the field keeps whatever the layout gives it, and the user
        // types the number.
        if (!(phone.isEmpty())) {
            mPhoneNumber.setText(phone);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mCreate) {
            // Only the selected city's text is sent. The province spinner is not passed to create.
            mPresenter.create(mPhoneNumber.getText().toString(), mPin.getText().toString(), mCity.getSelectedItem().toString(), fullName);
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen, and the user stays here
        // until something else leaves it.
        Toast.makeText(this, getResources().getString(R.string.wallet_warning), Toast.LENGTH_LONG).show();
    }
}

/*
 * Collects a name, phone, email, password and hospital, then hands them to
 * AccountPresenter.register. The presenter is created first, the views are bound, and only then is
 * the spinner passed to getHospital, because it needs the bound view to fill. The back arrow
 * finishes the screen.
 */
package id.onex.hospitalshipment.ui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;

/**
 * Account registration. The hospital spinner is filled by the presenter, and the chosen hospital
 * is sent by its displayed name.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, AccountContract.View {
    private TextView mTitle;
    private ImageView mBack;
    private EditText mFullName, mPhoneNumber, mEmail, mPassword;
    private Spinner mHospital;
    private Button mRegister;
    private AccountPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();
        // Until the presenter has filled the spinner, getSelectedItem in onClick returns null.
        mPresenter.getHospital(mHospital);
    }

    private void initPresenter() {
        mPresenter = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mFullName = findViewById(R.id.et_fullname);
        mPhoneNumber = findViewById(R.id.et_phone_number);
        mEmail = findViewById(R.id.et_email);
        mPassword = findViewById(R.id.et_password);
        mHospital = findViewById(R.id.sp_hospital);
        mRegister = findViewById(R.id.btn_register);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.register_title));
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mRegister) {
            // With no adapter or no selected item, the name becomes an empty string rather than
            // null, so register always receives a String.
            String hospitalName = mHospital.getSelectedItem() != null ? mHospital.getSelectedItem().toString() : "";
            mPresenter.register(mFullName.getText().toString(), mPhoneNumber.getText().toString(),
                    mEmail.getText().toString(), mPassword.getText().toString(), hospitalName);
        } else {
            // Only mBack shares this listener with mRegister, so this branch is the back arrow;
            // finishing returns to whichever screen started this one.
            finish();
        }
    }

    @Override
    public void message(String message) {
        // Shows each presenter message for the long toast duration.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

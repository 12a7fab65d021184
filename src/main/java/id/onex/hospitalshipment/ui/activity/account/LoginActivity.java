/*
 * Takes an email and password and hands them to AccountPresenter, which reports back through
 * message() as a long toast. The presenter is created and autoLogin is called before the views are
 * bound, and a register tap opens RegisterActivity on top of this screen.
 */
package id.onex.hospitalshipment.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;

/**
 * Launcher screen. A stored session skips straight to MainActivity through autoLogin.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, AccountContract.View {
    private EditText mEmail, mPassword;
    private Button mLogin;
    private TextView mRegister;
    private AccountPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initPresenter();
        initView();
        onClickListener();
    }

    private void initPresenter() {
        // The activity is passed for both arguments; it implements AccountContract.View, whose
        // message() it provides.
        mPresenter = new AccountPresenter(this, this);
        mPresenter.autoLogin();
    }

    private void initView() {
        mEmail = findViewById(R.id.et_email);
        mPassword = findViewById(R.id.et_password);
        mLogin = findViewById(R.id.btn_login);
        mRegister = findViewById(R.id.tv_register);
    }

    private void onClickListener() {
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mLogin) {
            // Raw, untrimmed text goes to the presenter; this screen makes no checks of its own.
            mPresenter.login(mEmail.getText().toString(), mPassword.getText().toString());
        } else if (view == mRegister) {
            // Not finished, so back from registration returns here.
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    @Override
    public void message(String message) {
        // Any text the presenter sends is shown for the long toast duration.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

/*
 * Starts a wallet top-up. onCreate builds the wallet and account presenters, binds the views and
 * sets the title. It then asks the wallet presenter to fill the bank and amount spinners, passing
 * it the form layout and the progress bar as well. Continue sends the selected bank, the selected
 * amount, the notes and the account's phone number to the wallet presenter, and results come back
 * as long toasts. The back icon returns to MainActivity and closes this screen.
 */
package id.onex.hospitalshipment.ui.activity.wallet.top_up;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.core.wallet.WalletPresenter;
import id.onex.hospitalshipment.ui.activity.MainActivity;

public class TopUpActivity extends AppCompatActivity implements View.OnClickListener, WalletContract.View, AccountContract.View {
    private LinearLayout mLayoutTopUp;
    private ProgressBar mProgressBar;
    private Spinner mBank, mAmount;
    private EditText mNotes;
    private Button mContinue;
    private WalletPresenter mPresenter;
    private ImageView mBack;
    private TextView mTitle;
    private AccountPresenter mPresenterAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();
        // This runs last, because it passes view fields that are only set once initView has run.
        getDataTopUp();

    }

    private void initPresenter() {
        mPresenter = new WalletPresenter(this, this);
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mLayoutTopUp = findViewById(R.id.ll_top_up);
        mProgressBar = findViewById(R.id.progress_bar);
        mBank = findViewById(R.id.sp_topup_bank_list);
        mAmount = findViewById(R.id.sp_topup_amount);
        mNotes = findViewById(R.id.et_topup_notes);
        mContinue = findViewById(R.id.btn_continue);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.topup_title));
    }

    private void onClickListener() {
        mContinue.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mBack) {
            // The system back key is not overridden here, so by default it only finishes this
            // screen and does not start MainActivity.
            Intent intent = new Intent(TopUpActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Both spinner values go out as the toString text of the selected item. The phone
            // number is read from the account presenter at click time.
            mPresenter.topUp(mBank.getSelectedItem().toString(), mAmount.getSelectedItem().toString(), mNotes.getText().toString(),
                    mPresenterAccount.getPhoneNumber());
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void getDataTopUp() {
        mPresenter.getDataTopUp(mBank, mAmount, mLayoutTopUp, mProgressBar);
    }
}

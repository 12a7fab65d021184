/*
 * Collects a mobile top-up order: operator, product, target phone number, payment category and
 * notes. getData passes the "want_to_buy" extra, both product spinners, the total label, the
 * progress bar and the layout to PPOBPresenter. WalletPresenter fills the payment category
 * spinner. Continue sends the inputs to validationPulsaData, and the back paths open MainActivity.
 */
package id.onex.hospitalshipment.ui.activity.ppob;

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
import id.onex.hospitalshipment.core.ppob.PPOBContract;
import id.onex.hospitalshipment.core.ppob.PPOBPresenter;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.core.wallet.WalletPresenter;
import id.onex.hospitalshipment.model.wallet.PaymentCategory;
import id.onex.hospitalshipment.ui.activity.MainActivity;

public class PulsaDataActivity extends AppCompatActivity implements
        View.OnClickListener,
        PPOBContract.View,
        WalletContract.View,
        AccountContract.View {

    private TextView mTitle, mTotal;
    private ImageView mBack;
    private ProgressBar mProgressBar;
    private LinearLayout mLayout;

    private Spinner mOperator, mProduct, mPaymentCategory;
    private EditText mPhoneNumber, mNotes;
    private Button mContinue;

    private PPOBPresenter mPresenter;
    private WalletPresenter mPresenterWallet;
    private AccountPresenter mPresenterAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa_data);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();
        // getData runs last because every presenter and view it uses has to exist first.
        getData();
    }

    private void initPresenter() {
        mPresenter = new PPOBPresenter(this, this);
        mPresenterWallet = new WalletPresenter(this, this);
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayout = findViewById(R.id.linear_pulsa);
        mOperator = findViewById(R.id.sp_pulsa_operator);
        mProduct = findViewById(R.id.sp_pulsa_product);
        mPaymentCategory = findViewById(R.id.sp_pulsa_payment_category);
        mNotes = findViewById(R.id.et_pulsa_notes);
        mPhoneNumber = findViewById(R.id.et_phone_number);
        mTotal = findViewById(R.id.tv_pulsa_total);
        mContinue = findViewById(R.id.btn_continue);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.home_mobile_recharge));
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only mContinue and mBack have listeners, so the else branch is the back arrow.
        if (view == mContinue) {
            PaymentCategory paymentCategory = (PaymentCategory) mPaymentCategory.getSelectedItem();
            mPresenter.validationPulsaData(
                    mPresenterAccount.getPhoneNumber(),
                    mPhoneNumber.getText().toString(),
                    mOperator.getSelectedItem().toString(),
                    mPresenter.productId(mProduct),
                    paymentCategory,
                    mNotes.getText().toString());
        } else {
            // The back arrow and the system back key share makeIntent, so both return to a fresh
            // MainActivity.
            makeIntent();
        }
    }

    @Override
    public void onBackPressed() {
        makeIntent();
    }

    private void makeIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing after the start drops this form, so back from the main screen does not return
        // here.
        finish();
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void getData() {
        // The value is null when the extra is absent. It is handed to the presenter unchanged.
        String wantToBuy = getIntent().getStringExtra("want_to_buy");
        mPresenter.getOperatorAndProduct(mOperator, mProduct, mProgressBar, mLayout, mTotal, wantToBuy);
        mPresenterWallet.getPaymentCategory(mPaymentCategory);
    }
}

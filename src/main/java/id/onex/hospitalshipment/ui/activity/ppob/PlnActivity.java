/*
 * Collects an electricity purchase: subscriber id, type, product, payment category and notes.
 * getData asks PPOBPresenter to fill the type and product spinners, and also hands it the progress
 * bar, the layout and the product label. WalletPresenter fills the payment category spinner.
 * Continue sends the current values to validationPLN. Both back paths open MainActivity and
 * finish, instead of simply finishing.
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
import id.onex.hospitalshipment.core.ppob.PPOBContract;
import id.onex.hospitalshipment.core.ppob.PPOBPresenter;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.core.wallet.WalletPresenter;
import id.onex.hospitalshipment.model.wallet.PaymentCategory;
import id.onex.hospitalshipment.ui.activity.MainActivity;

public class PlnActivity extends AppCompatActivity implements
        View.OnClickListener,
        PPOBContract.View,
        WalletContract.View {

    private TextView mTitle, mTextProduct;
    private ImageView mBack;
    private ProgressBar mProgressBar;
    private LinearLayout mLayout;

    private EditText mSubscriberId, mNotes;
    private Button mContinue;
    private Spinner mType, mProduct, mPaymentCategory;

    private PPOBPresenter mPresenter;
    private WalletPresenter mPresenterWallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pln);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();
        // getData runs last because the presenters and every view it passes must already exist.
        getData();
    }

    private void initPresenter() {
        mPresenter = new PPOBPresenter(this, this);
        mPresenterWallet = new WalletPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayout = findViewById(R.id.linear_pln);
        mSubscriberId = findViewById(R.id.et_subscriber_id);
        mType = findViewById(R.id.sp_pln_type);
        mTextProduct = findViewById(R.id.tv_product);
        mProduct = findViewById(R.id.sp_pln_product);
        mPaymentCategory = findViewById(R.id.sp_pln_payment_category);
        mNotes = findViewById(R.id.et_pln_notes);
        mContinue = findViewById(R.id.btn_continue);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.home_electricity));
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only mBack and mContinue have listeners, so the else branch is Continue.
        if (view == mBack) {
            makeIntent();
        } else {
            // The cast needs the spinner's items to be PaymentCategory objects. The spinner is
            // filled by WalletPresenter.getPaymentCategory.
            PaymentCategory paymentCategory = (PaymentCategory) mPaymentCategory.getSelectedItem();
            // Type and product are sent as the spinners' displayed text, and the two fields as raw
            // strings. No validation is done in this activity.
            mPresenter.validationPLN(
                    mSubscriberId.getText().toString(),
                    mType.getSelectedItem().toString(),
                    mProduct.getSelectedItem().toString(),
                    paymentCategory,
                    mNotes.getText().toString());
        }
    }

    private void makeIntent() {
        // A new MainActivity is started and this one finished, so leaving always lands on the main
        // screen, not on whatever launched this one.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        makeIntent();
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void getData() {
        mPresenter.getPlnProduct(mProgressBar, mLayout, mType, mTextProduct, mProduct);
        mPresenterWallet.getPaymentCategory(mPaymentCategory);
    }
}

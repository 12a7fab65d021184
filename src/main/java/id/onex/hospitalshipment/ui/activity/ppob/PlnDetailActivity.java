/*
 * Shows an electricity inquiry result for confirmation before payment. getData reads the inquiry,
 * type, payment category and notes from the intent and fills the text views, formatting money
 * values as rupiah. The postpaid section is shown only for POSTPAID. Continue hands the same
 * inquiry, category and notes, plus the account phone number and the "pln" tag, to PinActivity and
 * closes this screen. Back just finishes.
 */
package id.onex.hospitalshipment.ui.activity.ppob;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.model.ppob.PLNInquiry;
import id.onex.hospitalshipment.model.wallet.PaymentCategory;
import id.onex.hospitalshipment.ui.activity.wallet.pin.PinActivity;

import java.text.NumberFormat;
import java.util.Locale;

public class PlnDetailActivity extends AppCompatActivity implements
        View.OnClickListener,
        WalletContract.View,
        AccountContract.View {

    private TextView mTitle, mPaymentCategory, mNotes;
    private ImageView mBack;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutPln, mLayoutPostpaid;

    private TextView mSubscriberId, mName, mAdminFee, mDenomFee,
            mPlnBill, mBillAmount, mPeriod, mTotalPay;
    private Button mContinue;

    private AccountPresenter mPresenterAccount;

    /**
     * Set in getData from the intent, so onClick can forward them to PinActivity unchanged.
     */
    private PLNInquiry inquiry;
    private PaymentCategory paymentCategory;
    private String notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pln_detail);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();
        getData();
    }

    private void initPresenter() {
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayoutPln = findViewById(R.id.linear_pln);
        mLayoutPostpaid = findViewById(R.id.linear_pln_postpaid);
        mPaymentCategory = findViewById(R.id.tv_payment_category);
        mNotes = findViewById(R.id.tv_notes);
        mSubscriberId = findViewById(R.id.tv_subscriber_id);
        mName = findViewById(R.id.tv_name);
        mAdminFee = findViewById(R.id.tv_admin_fee);
        mDenomFee = findViewById(R.id.tv_denom_fee);
        mPlnBill = findViewById(R.id.tv_pln_bill);
        mBillAmount = findViewById(R.id.tv_bill_amount);
        mPeriod = findViewById(R.id.tv_period);
        mTotalPay = findViewById(R.id.tv_total_pay);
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
        if (view == mBack) {
            finish();
        } else if (view == mContinue) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("tag", "pln");
            intent.putExtra("wallet_phone", mPresenterAccount.getPhoneNumber());
            intent.putExtra("payment_category", paymentCategory);
            intent.putExtra("inquiry", inquiry);
            intent.putExtra("notes", notes);
            startActivity(intent);
            // Finishing here means leaving PinActivity does not return to this detail screen.
            finish();
        }
    }

    private void getData() {
        // The layout is hidden first, so nothing shows unless the extras pass the check below.
        mLayoutPln.setVisibility(View.GONE);

        inquiry = getIntent().getParcelableExtra("inquiry");
        String type = getIntent().getStringExtra("type");
        paymentCategory = getIntent().getParcelableExtra("payment_category");
        notes = getIntent().getStringExtra("notes");

        // Details appear only when inquiry and payment category are non-null and type and notes
        // are non-empty. Empty notes alone keep the screen blank. In every other case the progress
        // bar stays up and the layout stays hidden.
        if (inquiry != null && !type.isEmpty() && paymentCategory != null && !notes.isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            mLayoutPln.setVisibility(View.VISIBLE);

            mPaymentCategory.setText(paymentCategory.getName());
            mNotes.setText(notes);
            mSubscriberId.setText(inquiry.getSubscriberId());
            mName.setText(inquiry.getName());
            mAdminFee.setText(formatRupiah(inquiry.getAdminFee()));
            // PREPAID shows the denom and hides the postpaid block, and POSTPAID shows bill, bill
            // amount and period. Any other type matches neither branch, so the postpaid block
            // keeps its layout visibility.
            if (type.equals("PREPAID")) {
                mDenomFee.setText(formatRupiah(inquiry.getDenom()));
                mLayoutPostpaid.setVisibility(View.GONE);
            } else if (type.equals("POSTPAID")) {
                mLayoutPostpaid.setVisibility(View.VISIBLE);

                mPlnBill.setText(formatRupiah(inquiry.getPlnBill()));
                // Bill amount and period are shown as received, without going through
                // formatRupiah.
                mBillAmount.setText(inquiry.getBillAmount());
                mPeriod.setText(inquiry.getPeriod());
            }
            // Total pay is formatted for every type, outside the type branches.
            mTotalPay.setText(formatRupiah(inquiry.getTotalPay()));
        }
    }

    private String formatRupiah(String nominal) {
        // Locale "in" with country "id" gives Indonesian rupiah formatting, with dot grouping and
        // comma decimals, so "15000" comes out roughly as Rp15.000,00. Double.parseDouble throws
        // NumberFormatException on a non-numeric string, so every value passed in must be a plain
        // number.
        Locale local = new Locale("in", "id");
        NumberFormat formatter = NumberFormat.getCurrencyInstance(local);
        return formatter.format(Double.parseDouble(nominal));
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

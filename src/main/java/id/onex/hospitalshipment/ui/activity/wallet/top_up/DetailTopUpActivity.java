/*
 * Shows the bank transfer instructions for a top-up. getBank reads a Bank parcelable, an amount
 * and an expiry from the intent. It shows the bank name, account number, account name, expiry and
 * the amount with digit grouping. The two copy icons put the shown account number or amount on the
 * clipboard with only digits kept, then confirm with a toast. The back icon, the finish button and
 * the system back key all start MainActivity and close this screen.
 */
package id.onex.hospitalshipment.ui.activity.wallet.top_up;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.model.wallet.Bank;
import id.onex.hospitalshipment.ui.activity.MainActivity;

import java.text.DecimalFormat;

public class DetailTopUpActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTitle, mBankDestination, mAccountNumber, mAccountName, mAmount, mExpiredDate;
    private ImageView mBack, mCopyAccountNumber, mCopyAmount;
    private Button mFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_top_up);

        initView();
        setupAppBar();
        // getBank has to run after initView, because it writes into the text views that initView
        // binds.
        getBank();
        onClickListener();
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mCopyAccountNumber = findViewById(R.id.img_copy_account_number);
        mCopyAmount = findViewById(R.id.img_copy_amount);
        mBankDestination = findViewById(R.id.tv_bank_destination);
        mAccountNumber = findViewById(R.id.tv_account_number);
        mAccountName = findViewById(R.id.tv_account_name);
        mAmount = findViewById(R.id.tv_amount);
        mExpiredDate = findViewById(R.id.tv_expired);
        mFinish = findViewById(R.id.btn_finish);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.topup_title));
    }

    private void getBank() {
        final Bank bank = getIntent().getParcelableExtra("topup");
        final String amount = getIntent().getStringExtra("amount");
        // The expiry is shown exactly as received, with no parsing or formatting.
        final String expired = getIntent().getStringExtra("expired");

        mBankDestination.setText(bank.getBankName());
        mAccountNumber.setText(bank.getAccountNumber());
        mAccountName.setText(bank.getAccountName());
        mExpiredDate.setText(expired);

        // The pattern has no fraction digits, so the amount is rounded to a whole number and
        // grouped in threes with the default locale's separator. In an English locale "1500000"
        // shows as "1,500,000" and "2500.6" shows as "2,501".
        DecimalFormat formatter = new DecimalFormat("#,###");
        mAmount.setText(formatter.format(Double.parseDouble(amount)));
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mCopyAccountNumber.setOnClickListener(this);
        mCopyAmount.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mBack || view == mFinish) {
            makeIntent();
        } else if (view == mCopyAccountNumber) {
            // This copies the shown text with every character except digits removed, so grouping
            // commas or dots do not reach the clipboard.
            copyToClipboard("Account Number", getOnlyNumbers(mAccountNumber.getText().toString()));
        } else if (view == mCopyAmount) {
            // The amount is copied from the formatted text, so the grouping added in getBank is
            // stripped off again. A fraction dropped by rounding does not come back.
            copyToClipboard("Amount", getOnlyNumbers(mAmount.getText().toString()));
        }
    }

    private void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only names the clip for the system; pasting gives just the text.
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);

        // This is a fixed confirmation text, not a string resource, so it is shown the same
        // whatever the device language.
        String messageCopy = "Berhasil disalin";
        Toast.makeText(this, messageCopy, Toast.LENGTH_LONG).show();
    }

    private String getOnlyNumbers(String text) {
        // For example, "1,500,000" and "1.500.000" give "1500000", and "123-456 789" gives
        // "123456789".
        return text.replaceAll("[^\\d]", "");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so system back takes the same path as the back icon and the finish
        // button.
        makeIntent();
    }

    private void makeIntent() {
        Intent intent = new Intent(DetailTopUpActivity.this, MainActivity.class);
        startActivity(intent);
        // finish takes this screen off the back stack, so the transfer details are not shown again
        // by going back.
        finish();
    }
}

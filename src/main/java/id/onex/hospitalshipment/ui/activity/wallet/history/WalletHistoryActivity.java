/*
 * Shows the wallet transaction history screen. onCreate builds a wallet presenter and an account
 * presenter, binds the views and sets the title. It then wires the back icon and asks the wallet
 * presenter to load the history for the account's phone number, passing it the list, the empty
 * label and the progress bar to fill. The back icon and the system back key both start
 * MainActivity and finish this screen. Messages from either presenter arrive through message and
 * show as long toasts.
 */
package id.onex.hospitalshipment.ui.activity.wallet.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.core.wallet.WalletPresenter;
import id.onex.hospitalshipment.ui.activity.MainActivity;

public class WalletHistoryActivity extends AppCompatActivity implements View.OnClickListener, WalletContract.View, AccountContract.View {
    private RecyclerView mRecyclerView;
    private TextView mTitle, mEmptyView;
    private ImageView mBack;
    private ProgressBar mProgressBar;
    private WalletPresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();
        // This has to stay after initView, because it passes the view fields, which are null until
        // initView binds them.
        getWalletHistory();
    }

    private void initPresenter() {
        mPresenter = new WalletPresenter(this, this);
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mRecyclerView = findViewById(R.id.rv_transaction_history);
        mEmptyView = findViewById(R.id.tv_empty);
        mProgressBar = findViewById(R.id.progress_bar);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.home_transaction_history));
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mBack) {
            makeIntent();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so system back takes the same path as the back icon instead of just
        // popping this screen.
        makeIntent();
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void getWalletHistory() {
        // The phone number is read from the account presenter at call time and passed along with
        // the three views the presenter fills.
        mPresenter.getWalletHistory(mRecyclerView, mEmptyView, mProgressBar, mPresenterAccount.getPhoneNumber());
    }

    private void makeIntent() {
        Intent intent = new Intent(WalletHistoryActivity.this, MainActivity.class);
        startActivity(intent);
        // finish takes this screen off the back stack, so going back from MainActivity does not
        // return here.
        finish();
    }
}

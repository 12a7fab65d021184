/*
 * Shows the current hospital's drug list, with a back arrow and a FAB that opens the add form. Two
 * presenters work together: AccountPresenter supplies the hospital id, and DrugPresenter loads
 * that hospital's drugs into the RecyclerView, receiving the empty text and progress bar as well.
 * The list is read once in onCreate, so it refreshes only because FormDrugActivity starts a new
 * DrugActivity.
 */
package id.onex.hospitalshipment.ui.activity.drug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.drug.DrugContract;
import id.onex.hospitalshipment.core.drug.DrugPresenter;

/**
 * Lists a hospital's drugs. Opening the form finishes this screen, and the form reopens it on
 * back or after a save.
 */
public class DrugActivity extends AppCompatActivity implements
        View.OnClickListener,
        DrugContract.View,
        AccountContract.View {

    private TextView mTitle, mEmptyView;
    private ImageView mBack;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    private ProgressBar mProgressBar;

    private DrugPresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug);

        initPresenter();
        initView();
        setupAppBar();
        setDrugList();
        onClickListener();
    }

    private void initPresenter() {
        mPresenter = new DrugPresenter(this, this);
        // The account presenter is used here only to read the hospital id.
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mRecyclerView = findViewById(R.id.rv_drug);
        mFab = findViewById(R.id.fab);
        mProgressBar = findViewById(R.id.progress_bar);
        mEmptyView = findViewById(R.id.tv_empty);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.hospital_drug));
    }

    private void setDrugList() {
        // Needs initView first, since the views are passed in.
        mPresenter.read(mRecyclerView, mEmptyView, mProgressBar, mPresenterAccount.getHospitalId());
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mFab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the FAB and back are registered, and both leave: the form reopens this screen.
        if (view == mFab) {
            // The form is started before finish, so it opens over this screen as it closes.
            startActivity(new Intent(this, FormDrugActivity.class));
        }
        finish();
    }

    @Override
    public void message(String message) {
        // Toasts each presenter message for the long duration.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

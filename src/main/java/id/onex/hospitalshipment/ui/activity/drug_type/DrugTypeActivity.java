/*
 * Lists the hospital's drug types and lets the user add one through a dialog. onCreate builds the
 * drug type and account presenters, binds the views, sets the title, and asks DrugTypePresenter to
 * load the list for the hospital id that AccountPresenter returns. Results and errors come back
 * through message, which shows a long Toast.
 */
package id.onex.hospitalshipment.ui.activity.drug_type;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import id.onex.hospitalshipment.core.drug_type.DrugTypeContract;
import id.onex.hospitalshipment.core.drug_type.DrugTypePresenter;

public class DrugTypeActivity extends AppCompatActivity implements
        View.OnClickListener,
        DrugTypeContract.View,
        AccountContract.View {

    private TextView mTitle, mEmptyView;
    private ImageView mBack;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    private ProgressBar mProgressBar;

    private DrugTypePresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_type);

        // Presenters come first because setDrugTypeList reads the hospital id from
        // mPresenterAccount. initView must come before setupAppBar and setDrugTypeList, since both
        // use the bound views.
        initPresenter();
        initView();
        setupAppBar();
        setDrugTypeList();
        onClickListener();
    }

    private void initPresenter() {
        mPresenter = new DrugTypePresenter(this, this);
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mRecyclerView = findViewById(R.id.rv_drug_type);
        mFab = findViewById(R.id.fab);
        mProgressBar = findViewById(R.id.progress_bar);
        mEmptyView = findViewById(R.id.tv_empty);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.hospital_drug_type));
    }

    private void setDrugTypeList() {
        // The list, the empty-state text and the progress bar go to the presenter with the
        // hospital id. After binding them, this activity never touches them again.
        mPresenter.read(mRecyclerView, mEmptyView, mProgressBar, mPresenterAccount.getHospitalId());
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mFab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only mBack and mFab have listeners, so any view other than the FAB is the back arrow and
        // closes the screen.
        if (view == mFab) {
            formAddDrugType();
        } else {
            finish();
        }
    }

    private void formAddDrugType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The form is inflated with no parent because setView attaches it to the dialog.
        View view = getLayoutInflater().inflate(R.layout.form_drug_type, null);
        builder.setView(view);
        // The dialog is not cancelable, so tapping outside it or pressing back leaves it open.
        // Only the two buttons close it.
        builder.setCancelable(false);
        builder.setTitle("Tambah Jenis Obat");

        EditText mDrugTypeName = view.findViewById(R.id.et_drug_type_name);

        // The name is read when the button is tapped and passed on unchecked, so an empty field
        // reaches the presenter as an empty string. The default positive button also closes the
        // dialog after this handler runs.
        builder.setPositiveButton("Tambah", (dialogInterface, i) -> {
            String drugTypeName = mDrugTypeName.getText().toString();

            mPresenter.create(drugTypeName, mPresenterAccount.getHospitalId());
        });
        builder.setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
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

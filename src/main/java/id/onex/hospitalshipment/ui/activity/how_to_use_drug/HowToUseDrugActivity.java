/*
 * Builds a list of drug usage instructions for one shipment, whose id arrives in the "shipment_id"
 * extra. HowToUseDrugPresenter loads the entries and feeds the drug-name field of the add dialog.
 * AccountPresenter supplies the hospital id. Save moves on to MainActivity and keeps the shipment.
 * The back arrow and the system back key both ask ShipmentPresenter to delete it.
 */
package id.onex.hospitalshipment.ui.activity.how_to_use_drug;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import id.onex.hospitalshipment.core.how_to_use_drug.HowToUseDrugContract;
import id.onex.hospitalshipment.core.how_to_use_drug.HowToUseDrugPresenter;
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.ui.activity.MainActivity;

public class HowToUseDrugActivity extends AppCompatActivity implements
        View.OnClickListener,
        HowToUseDrugContract.View,
        ShipmentContract.View,
        AccountContract.View {

    private TextView mTitle, mEmptyView;
    private ImageView mBack;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    private ProgressBar mProgressBar;
    private Button mSave;

    private HowToUseDrugPresenter mPresenter;
    private ShipmentPresenter mPresenterShipment;
    private AccountPresenter mPresenterAccount;
    private String shipmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use_drug);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();

        // getDataShipment must run before getHowToUseDrug, because the read uses shipmentId.
        getDataShipment();
        getHowToUseDrug();
    }

    private void initPresenter() {
        mPresenter = new HowToUseDrugPresenter(this, this);
        mPresenterShipment = new ShipmentPresenter(this, this);
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mRecyclerView = findViewById(R.id.rv_how_to_use_drug);
        mFab = findViewById(R.id.fab);
        mProgressBar = findViewById(R.id.progress_bar);
        mEmptyView = findViewById(R.id.tv_empty);
        mSave = findViewById(R.id.btn_save);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.hospital_how_to_use_drug));
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mFab.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mFab) {
            formAddHowToUseDrug();
        } else if (view == mSave) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // back with delete shipment
            backWithDeleteShipment();
        }
    }

    private void formAddHowToUseDrug() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.form_how_to_use_drug, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle("Tambah Cara Penggunaan Obat");

        AutoCompleteTextView mDrugName = view.findViewById(R.id.actv_drug_name);
        EditText mHowToUseDrug = view.findViewById(R.id.et_how_to_use_drug);

        // The autocomplete field and the hospital id go to the presenter before the dialog is
        // shown.
        mPresenter.readDrug(mDrugName, "", false, mPresenterAccount.getHospitalId());

        // A null listener still creates the button. Its real handler is attached after show, so a
        // tap does not dismiss the dialog on its own.
        builder.setPositiveButton("Tambah", null);
        builder.setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns null until the dialog has been shown, so this lookup has to follow
        // dialog.show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(view1 -> {
            String drugName = mDrugName.getText().toString();
            String howToUseDrug = mHowToUseDrug.getText().toString();

            // The dialog is passed along so the presenter can close it. The typed values and
            // shipmentId are sent without any checks here.
            mPresenter.create(drugName, howToUseDrug, shipmentId, dialog);
        });
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The system back key does the same as the back arrow. This method never calls finish
        // itself.
        backWithDeleteShipment();
    }

    private void getDataShipment() {
        // The value is null when the extra is absent. The read, create and delete calls all pass
        // it on unchanged.
        shipmentId = getIntent().getStringExtra("shipment_id");
    }

    private void getHowToUseDrug() {
        // The Save button goes to the presenter together with the list, empty text and progress
        // bar.
        mPresenter.read(mRecyclerView, mEmptyView, mProgressBar, mSave, shipmentId, false);
    }

    private void backWithDeleteShipment() {
        // Deletes the shipment by its id, passing the null and true arguments as they stand. No
        // navigation is done here after the call.
        mPresenterShipment.delete(null, true, shipmentId);
    }
}

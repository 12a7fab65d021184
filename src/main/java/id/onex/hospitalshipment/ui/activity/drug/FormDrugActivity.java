/*
 * Adds or edits one drug through a name field, a type spinner filled by DrugPresenter, and a photo
 * picked through the system content chooser. getDataDrug reads the optional Parcelable Drug and
 * prefills the form, onActivityResult turns a picked image into the drugPhoto bitmap, and onClick
 * sends create or update depending on whether a Drug was passed. AccountPresenter supplies the
 * hospital id for loading the types and for creating. Back and the back arrow both go through
 * backToDrugList.
 */
package id.onex.hospitalshipment.ui.activity.drug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.drug.DrugContract;
import id.onex.hospitalshipment.core.drug.DrugPresenter;
import id.onex.hospitalshipment.model.Drug;
import id.onex.hospitalshipment.util.api.APIOneX;

import java.io.FileNotFoundException;

/**
 * Form for adding a drug, or for editing the one passed in the "drug" extra. DrugActivity is
 * finished while this form is open, so leaving always starts a fresh one.
 */
public class FormDrugActivity extends AppCompatActivity implements
        View.OnClickListener,
        DrugContract.View,
        AccountContract.View {

    /**
     * Request code matched in onActivityResult, so other results are ignored.
     */
    private static final int REQUEST_PHOTO = 1;

    private TextView mTitle;
    private ImageView mBack, mDrugPhoto;
    private EditText mDrugName;
    private Spinner mDrugType;
    private Button mChoosePhoto, mSave;

    private DrugPresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    /**
     * Null in add mode; whether it is set decides between create and update on save.
     */
    private Drug drug;
    /**
     * Null until a photo is picked. On edit, null keeps the stored photo.
     */
    private Bitmap drugPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_drug);

        initPresenter();
        initView();
        setupAppBar();
        // Runs after initView because it fills mDrugName and mDrugPhoto.
        getDataDrug();
        onClickListener();
    }

    private void initPresenter() {
        mPresenter = new DrugPresenter(this, this);
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mDrugName = findViewById(R.id.et_drug_name);
        mDrugType = findViewById(R.id.sp_drug_type);
        mDrugPhoto = findViewById(R.id.img_drug_photo);
        mChoosePhoto = findViewById(R.id.btn_choose_photo);
        mSave = findViewById(R.id.btn_save);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.hospital_drug));
    }

    private void getDataDrug() {
        // Read through Drug.CREATOR; without the extra this is null and the form stays empty for a
        // new drug.
        drug = getIntent().getParcelableExtra("drug");
        if (drug != null) {
            mDrugName.setText(drug.getDrugName());
            // The URL is BASE_URL_LOAD_IMAGE, then "drug/", then the stored file name, so a photo
            // "a.jpg" loads from BASE_URL_LOAD_IMAGE + "drug/a.jpg"; Glide loads it off the main
            // thread.
            Glide.with(this).load(APIOneX.BASE_URL_LOAD_IMAGE + "drug/" + drug.getDrugPhoto()).into(mDrugPhoto);
        }
        // On edit the spinner preselects the drug's current type once the types have loaded.
        mPresenter.readDrugType(mDrugType, drug != null, drug != null ? drug.getDrugType() : "", mPresenterAccount.getHospitalId());
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mChoosePhoto.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mChoosePhoto) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any image MIME type is accepted; the choice comes back as a content uri in
            // onActivityResult.
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO);
        } else if (view == mSave) {
            String drugName = mDrugName.getText().toString();
            // Null when the types haven't loaded or the list is empty, and then "" is sent; the
            // type goes by name, as Drug stores it.
            String drugTypeName = mDrugType.getSelectedItem() != null ? mDrugType.getSelectedItem().toString() : "";
            if (drug == null) {
                // drugPhoto is still null here if no image was picked.
                mPresenter.create(drugName, drugTypeName, drugPhoto, mPresenterAccount.getHospitalId());
            } else {
                mPresenter.update(drug.getId(), drugName, drugTypeName, drugPhoto);
            }
        } else {
            backToDrugList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a uri, leaves any earlier photo in place.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The picked image is decoded at full size into memory.
                drugPhoto = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                mDrugPhoto.setImageBitmap(drugPhoto);
            } catch (FileNotFoundException e) {
                // Reached when the content resolver can't open the uri.
                message("Foto tidak ditemukan");
            }
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back so that the list screen, finished on the way here, is started
        // again.
        backToDrugList();
    }

    private void backToDrugList() {
        // A new DrugActivity reads the list again in its onCreate.
        startActivity(new Intent(this, DrugActivity.class));
        finish();
    }
}

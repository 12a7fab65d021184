/*
 * Lets the user change a shipment's customer address by choosing a province, city, district and
 * village from spinners that the shipment presenter fills, plus a street address and postal code.
 * Saving needs the four regions and the street to be non-empty. It also needs the chosen city to
 * match the hospital city held by the account presenter; otherwise a blocking dialog explains that
 * only same-city delivery exists. When both checks pass, the parts are joined into one address
 * string, set on the shipment from the intent and sent to the shipment presenter for update.
 */
package id.onex.hospitalshipment.ui.activity.shipment;

import android.app.AlertDialog;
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
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.model.Shipment;

public class FormAddressActivity extends AppCompatActivity implements View.OnClickListener
, ShipmentContract.View, AccountContract.View {

  private TextView mTitle;
  private ImageView mBack;
  private Spinner mProvince;
  private Spinner mCity;
  private Spinner mDistrict;
  private Spinner mVillage;
  private EditText mAddress;
  private EditText mPostal;
  private ProgressBar mProgressBar;
  private LinearLayout mLayout;
  private Button mSave;

  /**
   * Fills the location spinners and sends the update; its messages arrive through message().
   */
  private ShipmentPresenter mPresenter;
  /**
   * Used only to read the hospital city for the same-city check.
   */
  private AccountPresenter mPresenterAccount;
  /**
   * Read from the intent at the end of onCreate and changed in place when saving.
   */
  private Shipment shipment;


  /**
   * The spinners are bound before getLocation hands them to the presenter. The shipment is needed
   * only when saving, so reading it last is enough.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_form_address);
    initPresenter();
    initView();
    setupAppBar();
    onClickListener();
    getLocation();
    getDataShipment();
  }

  private void initPresenter() {
    mPresenter = new ShipmentPresenter(this, this);
    mPresenterAccount = new AccountPresenter(this, this);
  }

  private void initView() {
    mTitle = findViewById(R.id.tv_title);
    mBack = findViewById(R.id.img_back);
    mProvince = findViewById(R.id.sp_customer_province);
    mCity = findViewById(R.id.sp_customer_city);
    mDistrict = findViewById(R.id.sp_customer_district);
    mVillage = findViewById(R.id.sp_customer_village);
    mAddress = findViewById(R.id.et_customer_address);
    mPostal = findViewById(R.id.et_customer_postal);
    mProgressBar = findViewById(R.id.progress_bar);
    mLayout = findViewById(R.id.ll_shipment);
    mSave = findViewById(R.id.btn_save);
  }

  private void setupAppBar() {
    mTitle.setText(getResources().getString(R.string.hospital_change_address));
  }

  /**
   * The presenter also gets the progress bar and form layout, presumably to switch them while the
   * regions load.
   */
  private void getLocation() {
    mPresenter.readLocation(mProvince, mCity, mDistrict, mVillage, mProgressBar, mLayout);
  }

  private void onClickListener() {
    mBack.setOnClickListener(this);
    mSave.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view == mSave) {
      // The spinner selections are read as their display text, which is also what goes into the
      // address.
      String customerProvince = mProvince.getSelectedItem().toString();
      String customerCity = mCity.getSelectedItem().toString();
      String customerDistrict = mDistrict.getSelectedItem().toString();
      String customerVillage = mVillage.getSelectedItem().toString();
      String customerAddress = mAddress.getText().toString();
      String customerPostal = mPostal.getText().toString();

      // The postal code is not checked, so it may be empty and the address then ends with ", ".
      if (!customerProvince.isEmpty() && !customerCity.isEmpty() && !customerDistrict.isEmpty()
              && !customerVillage.isEmpty() && !customerAddress.isEmpty()) {
        // This is an exact, case-sensitive text match against the hospital city, so any spelling
        // difference blocks the save.
        if (!customerCity.equals(mPresenterAccount.getHospitalCity())){
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setTitle("Pemberitahuan");
          builder.setMessage("Layanan pengiriman antar kota belum tersedia. " +
                  "\n\nSilahkan pilih kota yang sama dengan rumah sakit untuk pengiriman dalam kota");
          // OK only closes the dialog, so the form stays open for another city choice.
          builder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
          });
          builder.show();

        }else {
          // Only the street part is upper-cased. For example, "Jl Melati 3", "Mekarsari",
          // "Sukajadi", "Bandung", "Jawa Barat" and "40123" give "JL MELATI 3, KELURAHAN
          // Mekarsari, KECAMATAN Sukajadi, Bandung, Jawa Barat, 40123".
          String address = customerAddress.toUpperCase()
                  + ", KELURAHAN " + customerVillage
                  + ", KECAMATAN " + customerDistrict
                  + ", " + customerCity
                  + ", " + customerProvince
                  + ", " + customerPostal;
          shipment.setCustomerAddress(address);
          // The whole shipment, with only the address replaced, goes to the presenter.
          mPresenter.update(shipment, true);
        }
      } else {
        // Shown when any of the four regions or the street is empty.
        Toast.makeText(FormAddressActivity.this, "Lokasi pemesan belum diisi", Toast.LENGTH_LONG).show();
      }
    } else if (view == mBack) {
      finish();
    }
  }

  /**
   * Presenter feedback, shown as a long toast.
   */
  @Override
  public void message(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  private void getDataShipment() {
    shipment = getIntent().getParcelableExtra("data_shipment");
  }
}

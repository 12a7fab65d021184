/*
 * Shows one shipment passed in the intent under "data_shipment". It fills the text views from that
 * shipment and asks the drug presenter to load the shipment's drug list. It decides whether the
 * driver and receiver cards appear from string status extras, where the literal text "null" marks
 * an unset status. Back closes the screen, and the cancel button asks the shipment presenter to
 * cancel the shipment by id. Feedback from either presenter arrives through message() as a short
 * toast.
 */
package id.onex.hospitalshipment.ui.activity.shipment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.how_to_use_drug.HowToUseDrugContract;
import id.onex.hospitalshipment.core.how_to_use_drug.HowToUseDrugPresenter;
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.model.Shipment;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DetailShipmentActivity extends AppCompatActivity implements View.OnClickListener
, ShipmentContract.View, HowToUseDrugContract.View {

  private TextView mTitle;
  private ImageView mBack;
  private Button mCancel;

  private TextView mShipmentType;
  private TextView mRecipeNumber;
  private TextView mPackageName;
  private TextView mCustomerName;
  private TextView mCustomerPhone;
  private TextView mCustomerAddress;
  private TextView mCustomerBirthday;
  private TextView mTotal;

  /**
   * Driver card: made visible only when at least one status extra holds something other than
   * "null", and hidden again in view mode.
   */
  private CardView mDriver;
  private TextView mDriverName;
  private TextView mDriverNumberPlate;

  /**
   * Receiver card: made visible only for completed shipments, and hidden again in view mode.
   */
  private CardView mReceiver;
  private TextView mReceiverName;
  private TextView mReceiveTime;

  private RecyclerView mRecyclerView;
  private TextView mEmptyView;
  private ProgressBar mProgressBar;

  /**
   * Assigned from the intent in getDataShipment and read again in onClick for the id sent to
   * cancel.
   */
  private Shipment shipment;
  private ShipmentPresenter mPresenter;
  private HowToUseDrugPresenter mPresenterDrug;

  /**
   * Views are bound before the app bar, listeners and data steps because all three use the view
   * fields. The presenters are built first because getDataShipment calls the drug presenter.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detail_shipment);
    initPresenter();
    initView();
    setupAppBar();
    onClickListener();
    getDataShipment();
  }

  /**
   * Both presenters get this activity as context and as their view, so their results come back
   * through message().
   */
  private void initPresenter() {
    mPresenter = new ShipmentPresenter(this, this);
    mPresenterDrug = new HowToUseDrugPresenter(this, this);
  }

  private void initView() {
    mTitle = findViewById(R.id.tv_title);
    mBack = findViewById(R.id.img_back);
    mCancel = findViewById(R.id.btn_cancel);

    mShipmentType = findViewById(R.id.tv_shipment_type);
    mRecipeNumber = findViewById(R.id.tv_recipe_number);
    mPackageName = findViewById(R.id.tv_package_name);
    mCustomerName = findViewById(R.id.tv_receiver_name);
    mCustomerPhone = findViewById(R.id.tv_receiver_phone);
    mCustomerAddress = findViewById(R.id.tv_receiver_address);
    mTotal = findViewById(R.id.tv_total_pay);
    mDriver = findViewById(R.id.cv_driver);
    mDriverName = findViewById(R.id.tv_driver_name);
    mDriverNumberPlate = findViewById(R.id.tv_driver_number_plate);

    mRecyclerView = findViewById(R.id.rv_drug);
    mProgressBar = findViewById(R.id.progress_bar);
    mEmptyView = findViewById(R.id.tv_empty);
    mReceiver = findViewById(R.id.cv_receiver_real);
    mReceiverName = findViewById(R.id.tv_receiver_name_real);
    mReceiveTime = findViewById(R.id.tv_receiver_time);
    mCustomerBirthday = findViewById(R.id.tv_customer_birthday);
  }

  private void onClickListener() {
    mBack.setOnClickListener(this);
    mCancel.setOnClickListener(this);
  }

  private void setupAppBar() {
    mTitle.setText(getResources().getString(R.string.shipment_detail));
  }

  /**
   * Every step sits inside the null check, so a missing extra leaves the layout's default texts
   * and no drug request is made.
   */
  private void getDataShipment() {
    shipment = getIntent().getParcelableExtra("data_shipment");
    if (shipment != null) {
      String isPriority ="Prioritas";
      // Only the exact text "0" counts as regular. Any other value, such as "1", shows
      // "Prioritas".
      if (shipment.getIsPriority().equals("0")){
        isPriority ="Reguler";
      }
      mShipmentType.setText(isPriority);
      mRecipeNumber.setText(shipment.getRecipeNumber());
      mPackageName.setText(shipment.getPackageName());
      mCustomerName.setText(shipment.getCustomerName());
      mCustomerPhone.setText(shipment.getCustomerPhone());
      mCustomerAddress.setText(shipment.getCustomerAddress());
      // The cost arrives as text and is reformatted with thousands grouping by idrFormat.
      mTotal.setText(idrFormat(shipment.getShippingCost()));
      mCustomerBirthday.setText(shipment.getCustomerBirthday());

      // Hands the list, empty view and progress bar to the drug presenter, which loads the drugs
      // for this shipment's id.
      mPresenterDrug.read(mRecyclerView, mEmptyView, mProgressBar, null, shipment.getId(), true);

      // Status extras are compared as text, so the word "null" means the status is unset.
      String isCreated = getIntent().getStringExtra("is_created");
      String isDelivery = getIntent().getStringExtra("is_delivery");
      String isCompleted = getIntent().getStringExtra("is_completed");
      String isCanceled = getIntent().getStringExtra("is_canceled");
      boolean isView = getIntent().getBooleanExtra("is_view", false);

      /*
       * Data driver ditampilkan kalau ada status (dibuat, antar, selesai, cancel)
       * Nama dan plat driver cuma diisi kalau sedang diantar/selesai dan tidak dicancel
       * */

      if (!isCreated.equals("null") || !isDelivery.equals("null") || !isCompleted.equals("null") || !isCanceled.equals("null")) {
        // Example: if only is_created is set, the card shows but the names fall through to the
        // dashes below.
        mDriver.setVisibility(View.VISIBLE);
        // Names are filled only when the shipment is in delivery or completed and not canceled. A
        // set is_canceled always forces the dashes.
        if ((!isDelivery.equals("null") || !isCompleted.equals("null")) && isCanceled.equals("null")) {
          mDriverName.setText(shipment.getCourierName());
          mDriverNumberPlate.setText(shipment.getCourierNumberPlate());
        } else {
          mDriverName.setText("-");
          mDriverNumberPlate.setText("-");
        }
      }

      /*
       * nampilin nama penerima dan waktu penerimaan
       * untuk data sudah selesai
       * */

      if (!isCompleted.equals("null")) {
        // Receiver name and time are shown only when is_completed holds something other than
        // "null".
        mReceiver.setVisibility(View.VISIBLE);
        mReceiverName.setText(shipment.getReceiverName());
        mReceiveTime.setText(shipment.getReceiveTime());
      }


      /*
      * driver dan penerima disembunyikan
      * jika dibuka sebagai view
      * */
      if (isView){
        // This runs last, so view mode overrides both visibility decisions made above.
        mDriver.setVisibility(View.GONE);
        mReceiver.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Only the back and cancel views get this listener, so any view other than back is treated as
   * cancel.
   */
  @Override
  public void onClick(View view) {
    if (view == mBack) {
      finish();
    } else {
      mPresenter.cancel(shipment.getId());
    }
  }

  /**
   * Callback from both presenter contracts, shown as a short toast.
   */
  @Override
  public void message(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Parses the text as a double and formats it with grouping and no decimals, using the default
   * locale's separators. For example, "15000" becomes "15,000" in an English locale, and a
   * fraction like "15000.6" rounds to "15,001". Non-numeric text makes parseDouble throw a
   * NumberFormatException.
   */
  private String idrFormat(String shippingCost) {
    NumberFormat formatter = new DecimalFormat("#,###");
    return formatter.format(Double.parseDouble(shippingCost));
  }
}

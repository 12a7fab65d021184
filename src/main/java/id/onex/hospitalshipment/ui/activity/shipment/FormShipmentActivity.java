/*
 * Form screen for creating a shipment or editing one passed in the intent under "data_shipment".
 * onCreate builds both presenters, binds the views, asks the shipment presenter to fill the
 * location spinners and the customer name list, then loads any passed shipment and the "user_id"
 * extra. The continue button takes one of three paths: edit mode when shipment is non-null, a new
 * customer whose address is assembled from the spinners, or an existing customer picked by name
 * and confirmed in a dialog. The shipment, shipmentList, isGetCustomerChecked and calendar fields
 * carry state between onCreate and the click handlers.
 */
package id.onex.hospitalshipment.ui.activity.shipment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.model.Shipment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Acts as the view for both presenters, which report results back through message.
 */
public class FormShipmentActivity
        extends AppCompatActivity
        implements View.OnClickListener, ShipmentContract.View, AccountContract.View {
    /**
     * The shipment presenter reads locations and customers and creates or updates shipments; the
     * account presenter only supplies the hospital id, code and city used in those calls.
     */
    private ShipmentPresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    private TextView mTitle;
    private ImageView mBack;
    private RadioGroup mRadioGroup;
    private RadioButton mShipmentType;
    private EditText mRecipeNumber;
    private EditText mPackageName;
    private CheckBox mGetCustomer;
    private EditText mName;
    private AutoCompleteTextView mAutoCompleteName;
    private EditText mPhone;
    private EditText mAddress;
    private EditText mPostal;
    private LinearLayout mLayout;
    private LinearLayout mLayoutExistingCustomer;
    private ProgressBar mProgressBar;
    private Spinner mProvince;
    private Spinner mCity;
    private Spinner mDistrict;
    private Spinner mVillage;
    private Button mContinue;
    /**
     * Holds what customerRead returned; in existing-customer mode it is searched by exact customer
     * name to recover the id, phone and address.
     */
    private ArrayList<Shipment> shipmentList;
    private CardView mAddressCard;
    private TextView mAddressText;
    private Button mChangeAddress;
    /**
     * Non-null only when the intent carried a shipment, and that alone switches the title, the
     * form layout and the continue branch into edit mode.
     */
    private Shipment shipment;
    /**
     * Tracks the checkbox by toggling on each click rather than reading its checked state, and is
     * passed to create so the presenter can tell the two creation modes apart.
     */
    private boolean isGetCustomerChecked = false;
    /**
     * Read from the "user_id" extra; stays null if the extra is absent and is passed unchanged to
     * create.
     */
    private String userId;

    private EditText mCustomerBirthday;

    /**
     * Backs the birthday picker: it starts at the current time, moves to the stored birthday in
     * edit mode and keeps each picked date, so reopening the picker shows the last choice.
     */
    private Calendar calendar;

    /**
     * Order matters: the views must be bound before the presenters receive them, calendar must
     * exist before getDataShipment sets its time, and setupAppBar must follow getDataShipment
     * because the title depends on shipment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_shipment);

        initPresenter();
        initView();
        getLocation();
        getCustomer();
        onClickListener();
        initCalendar();
        getDataShipment();
        setupAppBar();
        readUserId();
    }

    /**
     * Each presenter gets this activity both as its context and as its view callback.
     */
    private void initPresenter() {
        mPresenter = new ShipmentPresenter(this, this);
        mPresenterAccount = new AccountPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mRadioGroup = findViewById(R.id.rg_shipment_type);
        mRecipeNumber = findViewById(R.id.et_recipe_num);
        mPackageName = findViewById(R.id.et_package_name);
        mGetCustomer = findViewById(R.id.cb_get_customer);
        mName = findViewById(R.id.et_customer_name);
        mAutoCompleteName = findViewById(R.id.actv_customer_name);
        mPhone = findViewById(R.id.et_customer_phone);
        mProvince = findViewById(R.id.sp_customer_province);
        mCity = findViewById(R.id.sp_customer_city);
        mDistrict = findViewById(R.id.sp_customer_district);
        mVillage = findViewById(R.id.sp_customer_village);
        mAddress = findViewById(R.id.et_customer_address);
        mPostal = findViewById(R.id.et_customer_postal);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayout = findViewById(R.id.ll_shipment);
        mContinue = findViewById(R.id.btn_continue);
        mLayoutExistingCustomer = findViewById(R.id.ll_existing_customer);
        mAddressCard = findViewById(R.id.cv_address);
        mAddressText = findViewById(R.id.tv_address);
        mChangeAddress = findViewById(R.id.btn_change_address);
        mCustomerBirthday = findViewById(R.id.et_customer_birthday);
    }

    /**
     * Picks the edit title when a shipment was loaded, otherwise the create title.
     */
    private void setupAppBar() {
        if (shipment != null) {
            mTitle.setText(getResources().getString(R.string.shipment_change_title));
        } else {
            mTitle.setText(getResources().getString(R.string.shipment_title));
        }
    }

    /**
     * Hands all four spinners to the presenter along with the progress bar and layout, so the
     * presenter fills the province, city, district and village choices.
     */
    private void getLocation() {
        mPresenter.readLocation(
                mProvince,
                mCity,
                mDistrict,
                mVillage,
                mProgressBar,
                mLayout
        );
    }

    /**
     * The list is scoped to the current hospital's id and is also bound to the auto-complete field
     * for name suggestions.
     */
    private void getCustomer() {
        shipmentList = mPresenter.customerRead(
                mAutoCompleteName,
                mPresenterAccount.getHospitalId()
        );
    }

    private void initCalendar() {
        calendar = Calendar.getInstance();
    }

    /**
     * Every listener is this activity, so onClick tells the sources apart by comparing view
     * references.
     */
    private void onClickListener() {
        mBack.setOnClickListener(this);
        mContinue.setOnClickListener(this);
        mChangeAddress.setOnClickListener(this);
        mGetCustomer.setOnClickListener(this);
        mCustomerBirthday.setOnClickListener(this);
    }

    /**
     * Continue validates and saves according to mode, back and change-address leave the screen,
     * the checkbox switches the customer input, and the birthday field opens a date picker.
     */
    @Override
    public void onClick(View view) {
        if (view == mContinue) {
            // "1" means priority and "0" means regular. Priority is kept unless the checked
            // button's label equals the shipment_regular string; with none checked nothing is sent.
            String isPriority = "1";

            // The radio group returns -1 when no button is checked.
            int selectedId = mRadioGroup.getCheckedRadioButtonId();

            if (selectedId != -1) {
                // The type is decided by comparing the checked button's label with the regular
                // string, so editing that string or the button text changes the result.
                mShipmentType = findViewById(selectedId);

                if (mShipmentType.getText().equals(getResources().getString(R.string.shipment_regular))) {
                    isPriority = "0";
                }
            } else {
                Toast.makeText(this, "Jenis pengiriman belum dipilih", Toast.LENGTH_LONG).show();
                return;
            }

            // Edit mode takes the address from the stored shipment rather than the form, and
            // unlike creation it also requires the birthday.
            if (shipment != null) {
                String recipeNumber = mRecipeNumber.getText().toString();
                String packageName = mPackageName.getText().toString();
                String customerName = mName.getText().toString();
                String customerPhone = mPhone.getText().toString();
                String customerBirthday = mCustomerBirthday.getText().toString();

                if (!recipeNumber.isEmpty()
                        && !packageName.isEmpty()
                        && !customerName.isEmpty()
                        && !customerPhone.isEmpty()
                        && !customerBirthday.isEmpty()
                ) {
                    // An unchanged shipment type goes through update. A changed type is routed
                    // through updateShippingCost instead, priced from the hospital's city to the
                    // customer's, the third part from the end of the stored address. Either way
                    // the same five fields and the type are written into shipment first.
                    if (shipment.getIsPriority().equals(isPriority)) {
                        shipment.setRecipeNumber(recipeNumber);
                        shipment.setPackageName(packageName);
                        shipment.setCustomerName(customerName);
                        shipment.setCustomerPhone(customerPhone);
                        shipment.setCustomerBirthday(customerBirthday);
                        shipment.setIsPriority(isPriority);

                        mPresenter.update(shipment, false);
                    } else {
                        shipment.setRecipeNumber(recipeNumber);
                        shipment.setPackageName(packageName);
                        shipment.setCustomerName(customerName);
                        shipment.setCustomerPhone(customerPhone);
                        shipment.setCustomerBirthday(customerBirthday);
                        shipment.setIsPriority(isPriority);

                        String[] addressParts = shipment.getCustomerAddress().split(", ", -1);
                        mPresenter.updateShippingCost(
                                shipment,
                                false,
                                mPresenterAccount.getHospitalCity(),
                                addressParts[addressParts.length - 3]
                        );
                    }
                } else {
                    Toast.makeText(this, "Form tidak boleh kosong", Toast.LENGTH_SHORT).show();
                }
            } else {
                // New-customer mode: the address comes from the spinners and the free-text street
                // and postal fields.
                if (!isGetCustomerChecked) {
                    // Spinner items are whatever readLocation placed there; their text is used
                    // as-is in the address.
                    String customerProvince = mProvince.getSelectedItem().toString();
                    String customerCity = mCity.getSelectedItem().toString();
                    String customerDistrict = mDistrict.getSelectedItem().toString();
                    String customerVillage = mVillage.getSelectedItem().toString();
                    String customerAddress = mAddress.getText().toString();
                    String customerPostal = mPostal.getText().toString();

                    // Only the location parts and street are checked here; the postal code, name,
                    // phone, recipe number and package name may be empty.
                    if (!customerProvince.isEmpty()
                            && !customerCity.isEmpty()
                            && !customerDistrict.isEmpty()
                            && !customerVillage.isEmpty()
                            && !customerAddress.isEmpty()
                    ) {
                        // The part order is fixed: street, village, district, city, province,
                        // postal, joined with ", ". The existing-customer and edit branches read
                        // the city back as the third part from the end of a split on ", ", since
                        // the street may hold ", " itself. Example: "JL MAWAR 1, KELURAHAN A,
                        // KECAMATAN B, C, D, 12345" gives "C". Only the street text is
                        // upper-cased.
                        String format = customerAddress.toUpperCase()
                                + ", KELURAHAN " + customerVillage
                                + ", KECAMATAN " + customerDistrict
                                + ", " + customerCity
                                + ", " + customerProvince
                                + ", " + customerPostal;

                        // The spinner city and the hospital city are passed separately alongside
                        // the formatted address, so the presenter does not need to parse the
                        // address.
                        mPresenter.create(
                                isPriority,
                                mPresenterAccount.getHospitalCode(),
                                mRecipeNumber.getText().toString(),
                                mPackageName.getText().toString(),
                                mName.getText().toString(),
                                mPhone.getText().toString(),
                                format,
                                userId,
                                customerCity,
                                mPresenterAccount.getHospitalCity(),
                                mPresenterAccount.getHospitalId(),
                                isGetCustomerChecked,
                                mCustomerBirthday.getText().toString()
                        );
                    } else {
                        Toast.makeText(this, "Lokasi pemesan belum diisi", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Existing-customer mode: phone and address are not typed but copied from the
                    // matching entry in shipmentList.
                    String customerName = mAutoCompleteName.getText().toString();
                    String recipeNumber = mRecipeNumber.getText().toString();
                    String packageName = mPackageName.getText().toString();
                    String customerPhone = "";
                    String customerAddress = "";
                    String shipmentId = "";
                    String customerBirthday = mCustomerBirthday.getText().toString();

                    if (!customerName.isEmpty() && !recipeNumber.isEmpty() && !packageName.isEmpty()) {
                        // The loop does not stop at the first hit, so with duplicate names the
                        // last matching entry's id, phone and address win. For example, two
                        // entries named "A" at positions 0 and 3 yield the values from position 3.
                        for (int i = 0; i < shipmentList.size(); i++) {
                            if (shipmentList.get(i).getCustomerName().equals(customerName)) {
                                shipmentId = shipmentList.get(i).getId();
                                customerPhone = shipmentList.get(i).getCustomerPhone();
                                customerAddress = shipmentList.get(i).getCustomerAddress();
                            }
                        }

                        // An empty id means no entry's name equalled the typed text exactly, which
                        // includes differences in letter case or spacing.
                        if (!shipmentId.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            builder.setCancelable(false);
                            builder.setTitle("Konfirmasi Pasien");
                            builder.setMessage(
                                    "Nama : \n" + customerName
                                            + "\n\nNomor HP : \n" + customerPhone
                                            + "\n\nAlamat : \n" + customerAddress
                            );

                            // The lambda below can only capture effectively final locals, and
                            // isPriority, customerPhone and customerAddress are reassigned above,
                            // so final copies are taken.
                            String finalIsPriority = isPriority;
                            // The city is the third part from the end of the stored formatted
                            // address; the postal code may be empty, so empty parts are kept
                            String[] addressParts = customerAddress.split(", ", -1);
                            String customerCity = addressParts[addressParts.length - 3];
                            String finalCustomerPhone = customerPhone;
                            String finalCustomerAddress = customerAddress;

                            // The shipment is created only when the user confirms; since the
                            // dialog is not cancelable, it closes only through one of its two
                            // buttons.
                            builder.setPositiveButton(
                                    "OK",
                                    (dialogInterface, i) -> mPresenter.create(
                                            finalIsPriority,
                                            mPresenterAccount.getHospitalCode(),
                                            recipeNumber,
                                            packageName,
                                            customerName,
                                            finalCustomerPhone,
                                            finalCustomerAddress,
                                            userId,
                                            customerCity,
                                            mPresenterAccount.getHospitalCity(),
                                            mPresenterAccount.getHospitalId(),
                                            isGetCustomerChecked,
                                            customerBirthday
                                    )
                            );
                            // Closing the dialog creates nothing and leaves the form as filled.
                            builder.setNegativeButton(
                                    "TUTUP",
                                    (dialogInterface, i) -> dialogInterface.dismiss()
                            );

                            builder.show();
                        } else {
                            Toast.makeText(
                                    this,
                                    "Nama pasien tidak ditemukan. Silahkan memilih nama pasien berdasarkan pilihan pada form",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                "Form tidak boleh kosong. Silahkan mengisi form terlebih dahulu",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            }
        } else if (view == mBack) {
            finish();
        } else if (view == mChangeAddress) {
            // The current shipment travels to the address form, so in create mode this extra is
            // null; this screen finishes, so returning does not come back to it.
            Intent intent = new Intent(this, FormAddressActivity.class);
            intent.putExtra("data_shipment", shipment);
            startActivity(intent);
            finish();
        } else if (view == mGetCustomer) {
            // Checking hides the new-customer location block and the plain name field and shows
            // the auto-complete name; unchecking restores them.
            if (!isGetCustomerChecked) {
                isGetCustomerChecked = true;
                mLayoutExistingCustomer.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);

                mAutoCompleteName.setVisibility(View.VISIBLE);
            } else {
                isGetCustomerChecked = false;
                mLayoutExistingCustomer.setVisibility(View.VISIBLE);
                mName.setVisibility(View.VISIBLE);

                mAutoCompleteName.setVisibility(View.GONE);
            }
        } else if (view == mCustomerBirthday) {
            // The picker opens on the date held in calendar.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // Calendar and DatePickerDialog both count months from 0, so the picked month is
            // stored unchanged and the yyyy-MM-dd formatter prints month index 0 as 01.
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, selectedYear, selectedMonth, selectedDayOfMonth) -> {
                        calendar.set(Calendar.YEAR, selectedYear);
                        calendar.set(Calendar.MONTH, selectedMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, selectedDayOfMonth);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        mCustomerBirthday.setText(dateFormat.format(calendar.getTime()));
                    },
                    year,
                    month,
                    dayOfMonth
            );

            datePickerDialog.show();
        }
    }

    /**
     * Presenters report results and errors through this, shown as a long toast.
     */
    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the parcelable shipment; when present it preselects the priority button if isPriority
     * is "1" and the regular button for any other value, then copies the stored fields into the
     * form.
     */
    private void getDataShipment() {
        shipment = getIntent().getParcelableExtra("data_shipment");

        if (shipment != null) {
            if (shipment.getIsPriority().equals("1")) {
                mShipmentType = findViewById(R.id.rb_priority);
            } else {
                mShipmentType = findViewById(R.id.rb_regular);
            }
            mShipmentType.setChecked(true);

            mRecipeNumber.setText(shipment.getRecipeNumber());
            mPackageName.setText(shipment.getPackageName());
            mName.setText(shipment.getCustomerName());
            mPhone.setText(shipment.getCustomerPhone());
            mCustomerBirthday.setText(shipment.getCustomerBirthday());

            whenUpdate(shipment.getCustomerAddress());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // A stored birthday that does not parse as yyyy-MM-dd, such as one left empty, leaves
            // the picker at today.
            try {
                Date date = simpleDateFormat.parse(shipment.getCustomerBirthday());
                calendar.setTime(Objects.requireNonNull(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called last in onCreate, but userId is only read when a shipment is created, so it is set by
     * then.
     */
    private void readUserId() {
        userId = getIntent().getStringExtra("user_id");
    }

    /**
     * Shows the stored address read-only in the card and hides the new-customer location block and
     * the checkbox, so isGetCustomerChecked stays false in edit mode and the address can only be
     * changed through the change-address button.
     */
    private void whenUpdate(String address) {
        mAddressCard.setVisibility(View.VISIBLE);
        mAddressText.setText(address);

        mLayoutExistingCustomer.setVisibility(View.GONE);
        mGetCustomer.setVisibility(View.GONE);
    }
}

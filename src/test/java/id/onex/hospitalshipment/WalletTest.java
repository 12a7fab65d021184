/*
 * Drives the wallet screens end to end under Robolectric, using the inherited helpers to open
 * screens, fill fields, click and wait for the next activity, dialog or toast. Each test checks
 * what the screens show and also checks server state, read back through direct API calls. The
 * balance endpoint lets every payment test assert the exact amount taken. The private helpers at
 * the end group the repeated electricity and shipment-order flows and read text out of views,
 * dialogs and the clipboard.
 */
package id.onex.hospitalshipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Locale;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import id.onex.hospitalshipment.model.wallet.PaymentCategory;
import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.account.LoginActivity;
import id.onex.hospitalshipment.ui.activity.ppob.PlnActivity;
import id.onex.hospitalshipment.ui.activity.ppob.PlnDetailActivity;
import id.onex.hospitalshipment.ui.activity.ppob.PulsaDataActivity;
import id.onex.hospitalshipment.ui.activity.wallet.history.WalletHistoryActivity;
import id.onex.hospitalshipment.ui.activity.wallet.payment_method.PaymentMethodActivity;
import id.onex.hospitalshipment.ui.activity.wallet.pin.PinActivity;
import id.onex.hospitalshipment.ui.activity.wallet.register.RegisterWalletActivity;
import id.onex.hospitalshipment.ui.activity.wallet.top_up.DetailTopUpActivity;
import id.onex.hospitalshipment.ui.activity.wallet.top_up.TopUpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The wallet jobs through their screens (issue 6): register, balance, top-up, history, purchases, orders. */
public class WalletTest extends AppTestCase {

    /**
     * The test expects the phone field to arrive prefilled from the intent extra. The balance
     * lookup afterwards shows the server really holds a wallet under that phone and name, not just
     * that the screen moved on to login.
     */
    @Test
    public void registerWalletThenLogIn() {
        Account account = newAccount(HOSPITAL, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterWalletActivity.class)
                .putExtra("phone", account.phone).putExtra("fullname", account.name);
        RegisterWalletActivity screen = open(RegisterWalletActivity.class, intent);
        assertEquals(account.phone, text(screen, R.id.et_phone_number));
        select(screen.findViewById(R.id.sp_customer_province), "Jawa Barat");
        select(screen.findViewById(R.id.sp_customer_city), "Kota Bandung");
        type(screen, R.id.et_pin_wallet, PIN);
        click(screen, R.id.btn_create);
        next(LoginActivity.class);
        JSONObject wallet = call("GET", wallet("Account/balance?phone=" + account.phone), null);
        assertEquals(200, wallet.optInt("code"));
        assertEquals(account.name, wallet.optJSONObject("result").optString("name"));
    }

    @Test
    public void refusedWalletRegistrationShowsServerMessage() {
        // Same form, but the account is made with 0 rather than null. The server's refusal must
        // appear as a dialog, with no loading indicator left and the screen still open.
        Account account = newAccount(HOSPITAL, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterWalletActivity.class)
                .putExtra("phone", account.phone).putExtra("fullname", account.name);
        RegisterWalletActivity screen = open(RegisterWalletActivity.class, intent);
        select(screen.findViewById(R.id.sp_customer_province), "DKI Jakarta");
        select(screen.findViewById(R.id.sp_customer_city), "Jakarta Selatan");
        type(screen, R.id.et_pin_wallet, PIN);
        click(screen, R.id.btn_create);
        dialog("sudah terdaftar");
        assertFalse(loading());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void homeSendsUserWithoutWalletToRegisterIt() {
        // With null as the second argument, logging in is expected to land on wallet registration,
        // with the phone prefilled.
        Account account = newAccount(HOSPITAL, null);
        login(account);
        RegisterWalletActivity screen = next(RegisterWalletActivity.class);
        assertEquals(account.phone, text(screen, R.id.et_phone_number));
    }

    @Test
    public void topUpShowsTransferDetailsToCopy() {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        click(main, R.id.btn_topup);
        TopUpActivity topUp = next(TopUpActivity.class);
        select(topUp.findViewById(R.id.sp_topup_bank_list), "Mandiri");
        select(topUp.findViewById(R.id.sp_topup_amount), "200,000 poin");
        click(topUp, R.id.btn_continue);
        // The default locale is saved here and restored in finally, so later tests in the same JVM
        // keep it. It is changed after the click, just before the detail screen is obtained.
        Locale locale = Locale.getDefault();
        // The app's own Indonesian locale groups thousands with dots.
        Locale.setDefault(new Locale("in", "ID"));
        try {
            DetailTopUpActivity detail = next(DetailTopUpActivity.class);
            assertEquals("Mandiri", text(detail, R.id.tv_bank_destination));
            assertEquals("1230004567890", text(detail, R.id.tv_account_number));
            assertEquals("PT Paybox Indonesia", text(detail, R.id.tv_account_name));
            // The shown amount uses dot grouping, while the copied amount below is the bare digits
            // 200000.
            assertEquals("200.000", text(detail, R.id.tv_amount));
            // Only a yyyy-MM-dd prefix is required; anything may follow it.
            assertTrue(text(detail, R.id.tv_expired).matches("\\d{4}-\\d\\d-\\d\\d.*"));
            click(detail, R.id.img_copy_account_number);
            assertEquals("1230004567890", clipboard(detail));
            click(detail, R.id.img_copy_amount);
            assertEquals("200000", clipboard(detail));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void walletHistoryListsTransactionsWithDetail() {
        // The history is opened twice. The first time it has no transactions, to check the empty
        // text. The second time follows a top-up, its confirmation and one purchase, all made
        // straight through the wallet API.
        Account account = newAccount(HOSPITAL, 0);
        MainActivity main = login(account);
        click(main, R.id.cv_transaction);
        WalletHistoryActivity empty = next(WalletHistoryActivity.class);
        await(() -> text(empty, R.id.tv_empty).equals("Belum ada transaksi"));

        call("POST", wallet("Transaction/top_up_balance"), json("phone", account.phone, "nominal", "50000", "bank_id", "1"));
        call("POST", wallet("Transaction/confirm_top_up"), json("phone", account.phone));
        // The purchase endpoint takes the PIN Base64-encoded, as pin() produces it.
        call("POST", wallet("Transaction/product_purchase"), json("phone", account.phone, "msisdn", "081200001111",
                "pin", pin(PIN), "product_id", "101", "category_id", "2", "note", "Pulsa"));
        // Going back and reopening the history from the home screen makes it load again with the
        // new transactions.
        empty.onBackPressed();
        click(next(MainActivity.class), R.id.cv_transaction);
        WalletHistoryActivity history = next(WalletHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rv_transaction_history);
        // Two rows are expected: the purchase, made last, in row 0, and the confirmed top-up in
        // row 1.
        await(() -> rows.getChildCount() == 2);
        assertEquals("11,000 poin", text(rows.getChildAt(0), R.id.tv_transaction_nominal));
        assertEquals("Pribadi", text(rows.getChildAt(0), R.id.tv_transaction_category));
        assertEquals("Isi Ulang Poin", text(rows.getChildAt(1), R.id.tv_transaction_category));
        assertEquals("success", text(rows.getChildAt(1), R.id.tv_transaction_status));

        rows.getChildAt(0).performClick();
        // Tapping a row opens a dialog whose message begins with the item and its amount. The
        // first dialog is dismissed before the second row is tapped.
        assertTrue(message(dialog()).startsWith("PULSA Telkomsel 10.000\n11,000 poin"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        rows.getChildAt(1).performClick();
        assertTrue(message(dialog()).startsWith("Isi ulang poin melalui BCA \n50,000 poin"));
    }

    @Test
    public void buyPhoneDataWithPin() {
        Account account = newAccount(HOSPITAL, 50000);
        MainActivity main = login(account);
        click(main, R.id.cv_pulsa_data);
        choose(dialog(), "PAKET DATA");
        PulsaDataActivity form = next(PulsaDataActivity.class);
        Spinner operators = form.findViewById(R.id.sp_pulsa_operator);
        Spinner products = form.findViewById(R.id.sp_pulsa_product);
        select(operators, "Telkomsel");
        select(products, "Telkomsel Data 2GB");
        // Keeps the current adapter so the wait below can tell when a new product list has been
        // set.
        SpinnerAdapter shown = products.getAdapter();
        // Indosat, then Telkomsel again, chosen before Indosat's products have come
        operators.getOnItemSelectedListener().onItemSelected(operators, null, 1, 1);
        // Calling the listener directly makes the two selections back to back. The Telkomsel list
        // must end up shown even if the Indosat list is still on its way, or picking Telkomsel
        // Data 2GB again would fail.
        operators.getOnItemSelectedListener().onItemSelected(operators, null, 0, 0);
        await(() -> products.getAdapter() != shown);
        select(products, "Telkomsel Data 2GB");
        await(() -> text(form, R.id.tv_pulsa_total).contains("20.000"));
        select(form.findViewById(R.id.sp_pulsa_payment_category), "Pribadi");
        // The phone number is still empty, so continuing must give the empty-form toast instead of
        // the PIN screen.
        click(form, R.id.btn_continue);
        awaitToast("Form tidak boleh kosong");

        type(form, R.id.et_phone_number, "081299998888");
        click(form, R.id.btn_continue);
        PinActivity pin = next(PinActivity.class);
        // The tag extra names the payment the PIN screen carries out; a PIN screen with no tag is
        // covered in refusedPaymentShowsServerMessageAndChargesNothing.
        assertEquals("pulsa_data", pin.getIntent().getStringExtra("tag"));
        type(pin, R.id.et_pin_wallet, PIN);
        click(pin, R.id.btn_verify);
        press(dialog("Telkomsel Data 2GB ke nomor 081299998888 berhasil"), AlertDialog.BUTTON_POSITIVE);
        next(MainActivity.class);
        // 50000 at the start minus the 20.000 total shown on the form leaves 30000.
        assertEquals(30000, balance(account));
    }

    @Test
    public void payElectricityPrepaidAndPostpaid() {
        Account account = newAccount(HOSPITAL, 500000);
        MainActivity main = login(account);
        click(main, R.id.cv_pln);
        PlnDetailActivity detail = inquire(next(PlnActivity.class), "32001234567", "PREPAID");
        assertEquals("SITI AMINAH", text(detail, R.id.tv_name));
        assertTrue(text(detail, R.id.tv_denom_fee).contains("50.000"));
        assertTrue(text(detail, R.id.tv_total_pay).contains("52.500"));
        payWithPin(detail, "Token:");
        // Prepaid: 500000 minus the 52500 total (50000 token plus 2500) leaves 447500.
        assertEquals(447500, balance(account));

        // The second payment starts again from the home screen the first one returned to.
        click(next(MainActivity.class), R.id.cv_pln);
        detail = inquire(next(PlnActivity.class), "53009876543", "POSTPAID");
        assertEquals("BAMBANG SUTRISNO", text(detail, R.id.tv_name));
        assertTrue(text(detail, R.id.tv_pln_bill).contains("187.500"));
        assertEquals("202501", text(detail, R.id.tv_period));
        assertTrue(text(detail, R.id.tv_total_pay).contains("190.000"));
        payWithPin(detail, "periode 202501 berhasil");
        next(MainActivity.class);
        // Postpaid: 447500 minus the 190000 total (187500 bill plus 2500) leaves 257500.
        assertEquals(257500, balance(account));
    }

    @Test
    public void orderPendingShipmentsWithPointsAndPin() {
        // Two pending shipments cost 15000 and 25000, so the confirm dialog must show 40.000 and
        // the balance must fall from 100000 to 60000.
        Account account = newAccount(HOSPITAL, 100000);
        MainActivity main = login(account);
        String userId = userId();
        createShipment(userId, HOSPITAL, "RSMJ", "JL X 1, KELURAHAN Senayan, KECAMATAN Kebayoran Baru, Jakarta Selatan, DKI Jakarta, 12190", "0", 15000);
        createShipment(userId, HOSPITAL, "RSMJ", "JL X 2, KELURAHAN Senayan, KECAMATAN Kebayoran Baru, Jakarta Selatan, DKI Jakarta, 12190", "1", 25000);
        order(main, "40.000");
        PinActivity pin = next(PinActivity.class);
        type(pin, R.id.et_pin_wallet, PIN);
        click(pin, R.id.btn_verify);
        next(MainActivity.class);
        assertEquals(60000, balance(account));
        // Afterwards both shipments are listed as created and the pending list answers 404.
        assertEquals(2, call("GET", onex("shipment/created/user/" + userId), null).optJSONArray("data").length());
        assertEquals(404, call("GET", onex("shipment/pending/user/" + userId), null).optInt("status"));
    }

    @Test
    public void orderPendingShipmentCashOnDelivery() {
        // At COD_HOSPITAL the order leads to the payment-method screen instead of the PIN screen.
        // Choosing COD must record payment_method COD and leave the 50000 balance untouched.
        Account account = newAccount(COD_HOSPITAL, 50000);
        MainActivity main = login(account);
        String userId = userId();
        createShipment(userId, COD_HOSPITAL, "RSSS", "JL X 1, KELURAHAN Dago, KECAMATAN Coblong, Kota Bandung, Jawa Barat, 40135", "0", 12000);
        order(main, "12.000");
        PaymentMethodActivity method = next(PaymentMethodActivity.class);
        click(method, R.id.cv_payment_cod);
        next(MainActivity.class);
        JSONObject created = call("GET", onex("shipment/created/user/" + userId), null);
        assertEquals("COD", created.optJSONArray("data").optJSONObject(0).optString("payment_method"));
        assertEquals(50000, balance(account));
    }

    @Test
    public void refusedPaymentShowsServerMessageAndChargesNothing() {
        Account account = newAccount(HOSPITAL, 10000);
        // A PIN screen with no tag extra must not finish even after the right PIN.
        PinActivity untagged = open(PinActivity.class, new Intent(RuntimeEnvironment.getApplication(), PinActivity.class));
        type(untagged, R.id.et_pin_wallet, PIN);
        click(untagged, R.id.btn_verify);
        assertFalse(untagged.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra("tag", "pulsa_data")
                .putExtra("wallet_phone", account.phone).putExtra("phone", "081200001111").putExtra("product_id", "101")
                .putExtra("payment_category", new PaymentCategory("2", "PRB", "Pribadi")).putExtra("notes", "");
        PinActivity pin = open(PinActivity.class, intent);
        // A wrong PIN must bring the server's wrong-PIN dialog. After that, the right PIN reaches
        // the balance check, and 10000 is less than the 11,000 poin that product 101 costs in the
        // history test.
        type(pin, R.id.et_pin_wallet, "654321");
        click(pin, R.id.btn_verify);
        press(dialog("PIN yang kamu masukkan salah"), AlertDialog.BUTTON_POSITIVE);
        type(pin, R.id.et_pin_wallet, PIN);
        click(pin, R.id.btn_verify);
        dialog("Saldo tidak mencukupi");
        // The unchanged balance and the open screen show that nothing was charged.
        assertEquals(10000, balance(account));
        assertFalse(pin.isFinishing());
    }

    @Test
    public void orderRefusedAfterPaymentClosesTheLoadingDialog() {
        MainActivity main = login(newAccount(HOSPITAL, 100000));
        String id = createShipment(userId(), HOSPITAL, "RSMJ", "JL X 1, KELURAHAN Senayan, KECAMATAN Kebayoran Baru, Jakarta Selatan, DKI Jakarta, 12190", "0", 15000);
        order(main, "15.000");
        PinActivity pin = next(PinActivity.class);
        // Ordering the same shipment directly while the PIN screen waits makes the app's own
        // order, sent after the PIN, find it already ordered. The refusal must show as a toast
        // with no loading dialog left open.
        call("POST", onex("shipment/order"), json("shipment_id", new JSONArray().put(id), "payment_method", "POINT"));
        type(pin, R.id.et_pin_wallet, PIN);
        click(pin, R.id.btn_verify);
        awaitToast("Ada pengiriman yang sudah dipesan atau dibatalkan");
        assertFalse(loading());
    }

    @Test
    public void electricityInquiryRefusalsStayOnForm() {
        // Two refusals in turn. First the notes field is empty, which gives the empty-form toast.
        // Then, with notes filled, 32001234567 (the prepaid customer in
        // payElectricityPrepaidAndPostpaid) is rejected as a postpaid customer, and the form must
        // stay open.
        PlnActivity form = open(PlnActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlnActivity.class));
        select(form.findViewById(R.id.sp_pln_payment_category), "Kantor");
        select(form.findViewById(R.id.sp_pln_product), "Token PLN 20.000");
        select(form.findViewById(R.id.sp_pln_type), "POSTPAID");
        type(form, R.id.et_subscriber_id, "53009876543");
        click(form, R.id.btn_continue);
        awaitToast("Form tidak boleh kosong");
        type(form, R.id.et_pln_notes, "Listrik");
        type(form, R.id.et_subscriber_id, "32001234567");
        click(form, R.id.btn_continue);
        awaitToast("Nomor pelanggan 32001234567 bukan pelanggan pascabayar");
        assertFalse(form.isFinishing());
    }

    /**
     * Fills every field, notes included, since a missing one gives the empty-form toast. Returns
     * the detail screen that the inquiry opens.
     */
    private static PlnDetailActivity inquire(PlnActivity form, String subscriber, String type) {
        select(form.findViewById(R.id.sp_pln_type), type);
        select(form.findViewById(R.id.sp_pln_product), "Token PLN 50.000");
        select(form.findViewById(R.id.sp_pln_payment_category), "Kantor");
        type(form, R.id.et_subscriber_id, subscriber);
        type(form, R.id.et_pln_notes, "Listrik kantor");
        click(form, R.id.btn_continue);
        return next(PlnDetailActivity.class);
    }

    /**
     * Continues from a detail screen to the PIN screen, verifies with PIN and dismisses the result
     * dialog, whose text must contain status.
     */
    private static void payWithPin(Activity detail, String status) {
        click(detail, R.id.btn_continue);
        PinActivity pin = next(PinActivity.class);
        type(pin, R.id.et_pin_wallet, PIN);
        click(pin, R.id.btn_verify);
        press(dialog(status), AlertDialog.BUTTON_POSITIVE);
    }

    /** Shipments page -> order -> the confirm dialog with the total -> OK. */
    private static void order(MainActivity main, String total) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_shipment);
        // The tab change does not produce the order button at once, so this waits until it exists
        // and is visible before clicking it.
        await(() -> main.findViewById(R.id.btn_order) != null && main.findViewById(R.id.btn_order).getVisibility() == View.VISIBLE);
        click(main, R.id.btn_order);
        AlertDialog confirm = dialog("Total yang harus kamu bayar");
        // The message doubles as the assertion text, so a failure shows the total actually
        // displayed.
        assertTrue(message(confirm), message(confirm).contains(total));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
    }

    /** A pending shipment as FormShipmentActivity would create it. */
    private static String createShipment(String userId, String hospitalId, String hospitalCode, String address, String priority, int cost) {
        // recipe_number is built from the address hash, so shipments with different addresses
        // normally get different numbers within one test.
        JSONObject created = call("POST", onex("shipment/create"), json("hospital_code", hospitalCode, "recipe_number", "R-" + address.hashCode(),
                "package_name", "Paket obat", "customer_name", "Budi Hartono", "customer_phone", "081311112222",
                "customer_address", address, "customer_birthday", "1980-05-17", "user_id", userId, "is_priority", priority,
                "shipping_cost", String.valueOf(cost), "hospital_id", hospitalId, "customer_status", "new"));
        // The whole reply becomes the failure message when the status is not 200.
        assertEquals(created.toString(), 200, created.optInt("status"));
        return created.optString("shipment_id");
    }

    private static int balance(Account account) {
        // optInt returns 0 when result has no balance.
        return call("GET", wallet("Account/balance?phone=" + account.phone), null).optJSONObject("result").optInt("balance");
    }

    private static String pin(String digits) {
        // NO_WRAP keeps the encoding on one line with no trailing newline.
        return android.util.Base64.encodeToString(digits.getBytes(), android.util.Base64.NO_WRAP);
    }

    private static String text(View view, int id) {
        // Takes any view, so it also reads fields inside RecyclerView rows.
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String clipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so it fails if nothing has been copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}

/*
 * Drives the shipment flows end to end: the shipment form with its region spinners and pricing,
 * the notes on how to use each drug that follow it, the pending list on Home, and the history tabs
 * with the detail screen. Each test logs in a fresh account of hospital 1 and sets up shipments,
 * drugs and notes directly on the back end wherever no screen is being tested. Results are checked
 * on screen and also by reading the user's shipment rows back by status, with the session's userId
 * linking the two. Courier steps are posted straight to the back end to move a shipment from one
 * history tab to the next.
 */
package id.onex.hospitalshipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.how_to_use_drug.HowToUseDrugActivity;
import id.onex.hospitalshipment.ui.activity.shipment.DetailShipmentActivity;
import id.onex.hospitalshipment.ui.activity.shipment.FormAddressActivity;
import id.onex.hospitalshipment.ui.activity.shipment.FormShipmentActivity;
import id.onex.hospitalshipment.ui.fragment.DataHistoryShipmentFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShipmentTest extends AppTestCase {
    /**
     * This is an address as the stored rows hold it: the street in capitals, then KELURAHAN
     * village, KECAMATAN district, city, province and postal code, and the edit form shows it back
     * unchanged.
     */
    private static final String ADDRESS =
            "JL. SENOPATI 5, KELURAHAN Senayan, KECAMATAN Kebayoran Baru, Jakarta Selatan, DKI Jakarta, 12190";

    @Test
    public void newCustomerIsPricedByTypeInsideTheHospitalsCityOnly() throws Exception {
        // The account's hospital lies in Jakarta Selatan, so an address in Jakarta Pusat is
        // refused as inter-city and one in Jakarta Selatan is accepted.
        MainActivity main = login(newAccount(HOSPITAL, 0));
        FormShipmentActivity form = openForm(main);
        type(form, R.id.et_recipe_num, "R-100");
        type(form, R.id.et_package_name, "Paket Demam");
        type(form, R.id.et_customer_name, "Budi Hartono");
        type(form, R.id.et_customer_phone, "081234567890");
        type(form, R.id.et_customer_birthday, "1975-02-03");
        type(form, R.id.et_customer_address, "Jl. Tebet Raya 9");
        type(form, R.id.et_customer_postal, "12810");
        // Priority is what makes the stored cost 25000 instead of the 15000 of regular shipping.
        click(form, R.id.rb_priority);

        region(form, "Jakarta Pusat", "Menteng", "Cikini");
        click(form, R.id.btn_continue);
        // Dismissing the refusal leaves the same form open with its fields kept, so only the
        // region has to change before the next try.
        press(dialog("Layanan pengiriman antar kota yang kamu pilih belum tersedia"), AlertDialog.BUTTON_POSITIVE);

        region(form, "Jakarta Selatan", "Tebet", "Manggarai");
        click(form, R.id.btn_continue);
        next(HowToUseDrugActivity.class);
        // The first pending row is this shipment, since the account is new and the refused try
        // stored nothing.
        JSONObject row = rows("pending", userId()).getJSONObject(0);
        assertEquals("Budi Hartono", row.getString("customer_name"));
        assertEquals("081234567890", row.getString("customer_phone"));
        assertEquals("25000", row.getString("shipping_cost"));
        assertEquals("1", row.getString("is_priority"));
        assertEquals("1975-02-03", row.getString("customer_birthday"));
        // Worked example: the street Jl. Tebet Raya 9 becomes JL. TEBET RAYA 9, followed by
        // village Manggarai, district Tebet, city Jakarta Selatan, the province and the postal
        // code 12810, in the layout of ADDRESS.
        assertEquals("JL. TEBET RAYA 9, KELURAHAN Manggarai, KECAMATAN Tebet, Jakarta Selatan, DKI Jakarta, 12810",
                row.getString("customer_address"));
    }

    @Test
    public void existingCustomerIsChosenByNameAndConfirmed() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        // userId differs for each new account, so this patient name belongs to no other test's
        // shipment.
        String name = "Siti Pasien " + userId();
        String address = "JL. SENOPATI 5, BLOK A, KELURAHAN Senayan, KECAMATAN Kebayoran Baru, Jakarta Selatan, DKI Jakarta, 12190";
        // This earlier shipment is what makes the patient a known customer whose name the form can
        // suggest.
        call("POST", onex("shipment/create"), shipment("R-1", "1").put("customer_name", name).put("customer_address", address));
        FormShipmentActivity form = openForm(main);

        click(form, R.id.cb_get_customer);
        AutoCompleteTextView names = form.findViewById(R.id.actv_customer_name);
        // Checking cb_get_customer switches to the name field with suggestions, and the test waits
        // until they hold the name before typing it.
        await(() -> names.getAdapter() != null && contains(names.getAdapter(), name));
        names.setText(name);
        type(form, R.id.et_recipe_num, "R-2");
        type(form, R.id.et_package_name, "Paket Lanjutan");
        type(form, R.id.et_customer_birthday, "1980-05-17");
        click(form, R.id.rb_regular);
        click(form, R.id.btn_continue);
        // Continuing with a known customer asks for confirmation in a dialog whose message shows
        // the stored address.
        AlertDialog confirm = dialog(address);
        assertEquals("Konfirmasi Pasien", shadowOf(confirm).getTitle().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);

        next(HowToUseDrugActivity.class);
        // Two pending rows exist now, so the new one is picked by its recipe number.
        JSONObject row = find(rows("pending", userId()), "recipe_number", "R-2");
        assertEquals(name, row.getString("customer_name"));
        // Phone and address were never typed here: they come from the customer's earlier shipment,
        // and regular shipping costs 15000.
        assertEquals("081200000000", row.getString("customer_phone"));
        assertEquals(address, row.getString("customer_address"));
        assertEquals("15000", row.getString("shipping_cost"));
    }

    @Test
    public void notesAreAddedEditedDeletedAndBackDeletesTheShipment() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        JSONObject drug = drug("Amoksisilin " + userId());
        // kept is the shipment whose note is added and edited and which must survive, while a
        // second one made later is dropped.
        String kept = pending("R-1", "0");

        AlertDialog add = addNote(main, kept);
        ((AutoCompleteTextView) add.findViewById(R.id.actv_drug_name)).setText(drug.getString("drug_name"));
        ((EditText) add.findViewById(R.id.et_how_to_use_drug)).setText("3 x 1 sesudah makan");
        press(add, AlertDialog.BUTTON_POSITIVE);
        // Saving the note starts the notes screen again, so the next instance is the one that
        // lists it.
        HowToUseDrugActivity notes = next(HowToUseDrugActivity.class);

        // Note rows carry the drug name where row looks for it, so tap finds them by drug name.
        tap(notes.findViewById(R.id.rv_how_to_use_drug), drug.getString("drug_name"));
        choose(dialog(), "Ubah");
        AlertDialog edit = dialog();
        AutoCompleteTextView editName = edit.findViewById(R.id.actv_drug_name);
        // The edit dialog fills in the drug name after loading, and the test waits for it before
        // it saves.
        await(() -> editName.getText().toString().equals(drug.optString("drug_name")));
        ((EditText) edit.findViewById(R.id.et_how_to_use_drug)).setText("2 x 1 sebelum tidur");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        HowToUseDrugActivity edited = next(HowToUseDrugActivity.class);
        // The usage is read from the row's tv_recipe_number once the reloaded list shows the new
        // text.
        await(() -> text(edited, R.id.tv_recipe_number).equals("2 x 1 sebelum tidur"));
        assertEquals(View.VISIBLE, edited.findViewById(R.id.btn_save).getVisibility());
        // With a note listed, btn_save returns to Home, after which the back end holds the edited
        // note with the drug's id.
        click(edited, R.id.btn_save);
        next(MainActivity.class);
        JSONObject note = call("GET", onex("howtousedrug/shipment/" + kept), null).getJSONArray("data").getJSONObject(0);
        assertEquals(drug.getString("id"), note.getString("drug_id"));
        assertEquals("2 x 1 sebelum tidur", note.getString("how_to_use"));

        String dropped = pending("R-2", "0");
        // dropped gets its note on the back end, and its notes screen is then opened directly with
        // its shipment_id.
        call("POST", onex("howtousedrug/create"), json("drug_id", drug.getString("id"), "how_to_use", "1 x 1", "shipment_id", dropped));
        notes = open(HowToUseDrugActivity.class, new Intent(main, HowToUseDrugActivity.class).putExtra("shipment_id", dropped));
        tap(notes.findViewById(R.id.rv_how_to_use_drug), drug.getString("drug_name"));
        choose(dialog(), "Hapus");
        press(dialog("menghapus cara penggunaan"), AlertDialog.BUTTON_POSITIVE);
        HowToUseDrugActivity empty = next(HowToUseDrugActivity.class);
        await(() -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // With no notes left, the back end answers with status 404.
        assertEquals(404, call("GET", onex("howtousedrug/shipment/" + dropped), null).getInt("status"));

        // Going back from the notes screen offers to cancel the shipment, and confirming deletes
        // it, so only kept remains pending.
        click(empty, R.id.img_back);
        press(dialog("membatalkan pengiriman ini"), AlertDialog.BUTTON_POSITIVE);
        next(MainActivity.class);
        JSONArray pending = rows("pending", userId());
        assertEquals(1, pending.length());
        assertEquals(kept, pending.getJSONObject(0).getString("id"));
    }

    @Test
    public void pendingShipmentsAreViewedEditedDeletedAndCappedAtFive() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        String[] ids = new String[5];
        // Four regular shipments plus a fifth one with an empty birthday reach the limit of five
        // pending, and the edit of the fifth below types a birthday in.
        for (int i = 0; i < 4; i++) {
            ids[i] = pending("R-" + i, "0");
        }
        ids[4] = call("POST", onex("shipment/create"), shipment("R-4", "0").put("customer_birthday", "")).getString("shipment_id");
        RecyclerView list = shipments(main);
        // The list loads after the bottom navigation switch, so the count is awaited instead of
        // being read at once.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        click(main, R.id.fab);
        // With five pending, the add button shows a limit dialog instead of opening the form.
        press(dialog("sudah mencapai batas maksimal"), AlertDialog.BUTTON_POSITIVE);

        tap(list, "Paket R-4");
        choose(dialog(), "Lihat");
        DetailShipmentActivity detail = next(DetailShipmentActivity.class);
        assertEquals("Reguler", text(detail, R.id.tv_shipment_type));
        // The detail formats the cost with a thousands separator, so 15000 shows as 15,000, and
        // with no driver assigned the driver card is hidden.
        assertEquals("15,000", text(detail, R.id.tv_total_pay));
        assertEquals(View.GONE, detail.findViewById(R.id.cv_driver).getVisibility());
        click(detail, R.id.btn_cancel);
        // A pending shipment can't be canceled from its detail, and the refusal must not leave a
        // loading dialog on screen.
        awaitToast("Pengiriman tidak dapat dibatalkan");
        assertFalse(loading());

        tap(list, "Paket R-4");
        choose(dialog(), "Ubah");
        FormShipmentActivity form = next(FormShipmentActivity.class);
        type(form, R.id.et_package_name, "Paket R-4 baru");
        type(form, R.id.et_customer_birthday, "1980-05-17");
        click(form, R.id.btn_continue);
        next(HowToUseDrugActivity.class);
        // The edit updates the same row, found by its id, instead of adding a new one, and a
        // regular shipment keeps its cost of 15000.
        JSONObject same = find(rows("pending", userId()), "id", ids[4]);
        assertEquals("Paket R-4 baru", same.getString("package_name"));
        assertEquals("15000", same.getString("shipping_cost"));

        tap(list, "Paket R-3");
        choose(dialog(), "Ubah");
        form = next(FormShipmentActivity.class);
        click(form, R.id.rb_priority);
        click(form, R.id.btn_continue);
        next(HowToUseDrugActivity.class);
        JSONObject changed = find(rows("pending", userId()), "id", ids[3]);
        assertEquals("1", changed.getString("is_priority"));
        // Switching an existing regular shipment to priority reprices it, so 15000 becomes 25000.
        assertEquals("25000", changed.getString("shipping_cost"));

        tap(list, "Paket R-2");
        choose(dialog(), "Hapus");
        // The confirmation gives the package name in capitals, so Paket R-2 appears as PAKET R-2.
        press(dialog("Apakah kamu yakin akan menghapus PAKET R-2?"), AlertDialog.BUTTON_POSITIVE);
        next(MainActivity.class);
        assertEquals(4, rows("pending", userId()).length());
        assertNull(find(rows("pending", userId()), "id", ids[2]));
    }

    @Test
    public void addressChangeKeepsTheCustomerInTheHospitalsCity() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        String id = pending("R-1", "0");
        tap(shipments(main), "Paket R-1");
        choose(dialog(), "Ubah");
        FormShipmentActivity form = next(FormShipmentActivity.class);
        // The edit form shows the stored address as one line, in the layout of ADDRESS.
        assertEquals(ADDRESS, text(form, R.id.tv_address));
        click(form, R.id.btn_change_address);
        FormAddressActivity address = next(FormAddressActivity.class);

        type(address, R.id.et_customer_address, "Jl. Tebet Raya 9");
        type(address, R.id.et_customer_postal, "12810");
        region(address, "Jakarta Pusat", "Menteng", "Cikini");
        click(address, R.id.btn_save);
        press(dialog("Layanan pengiriman antar kota belum tersedia"), AlertDialog.BUTTON_POSITIVE);
        // The Jakarta Pusat address is refused before anything is stored, so after the dialog the
        // row still holds ADDRESS.
        assertEquals(ADDRESS, find(rows("pending", userId()), "id", id).getString("customer_address"));

        region(address, "Jakarta Selatan", "Tebet", "Tebet Barat");
        click(address, R.id.btn_save);
        // Saving an address inside the city starts the form again with the new address, and the
        // row is updated at once, before the form is continued.
        form = next(FormShipmentActivity.class);
        String moved = "JL. TEBET RAYA 9, KELURAHAN Tebet Barat, KECAMATAN Tebet, Jakarta Selatan, DKI Jakarta, 12810";
        assertEquals(moved, text(form, R.id.tv_address));
        assertEquals(moved, find(rows("pending", userId()), "id", id).getString("customer_address"));

        click(form, R.id.btn_change_address);
        address = next(FormAddressActivity.class);
        click(address, R.id.img_back);
        // Back on the address screen finishes it without saving anything.
        assertTrue(address.isFinishing());
    }

    @Test
    public void historyTabsFollowTheCourierAndTheDetailShowsDriverAndReceiver() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        String id = pending("R-1", "1");
        JSONObject drug = drug("Ibuprofen " + userId());
        call("POST", onex("howtousedrug/create"), json("drug_id", drug.getString("id"), "how_to_use", "1 x 1", "shipment_id", id));
        // Ordering with POINT takes the shipment out of pending and into history tab 0.
        call("POST", onex("shipment/order"), json("shipment_id", new JSONArray().put(id), "payment_method", "POINT"));
        row(history(main, 0), "Paket R-1");

        // Each courier step moves the shipment one tab on: deliver to tab 1 and complete to tab 2.
        call("POST", onex("courier/deliver/" + id), null);
        // A new MainActivity is opened after each step so that the history lists load again from
        // the back end.
        row(history(open(MainActivity.class, new Intent()), 1), "Paket R-1");

        call("POST", onex("courier/complete/" + id), json("receiver_name", "Rina Wati"));
        tap(history(open(MainActivity.class, new Intent()), 2), "Paket R-1");
        DetailShipmentActivity detail = next(DetailShipmentActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cv_driver).getVisibility());
        assertEquals("Agus Santoso", text(detail, R.id.tv_driver_name));
        assertEquals("B 1234 XYZ", text(detail, R.id.tv_driver_number_plate));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cv_receiver_real).getVisibility());
        assertEquals("Rina Wati", text(detail, R.id.tv_receiver_name_real));
        // The receiver time shows the completion timestamp exactly as the back end stores it.
        assertEquals(rows("completed", userId()).getJSONObject(0).getString("shipment_completed"),
                text(detail, R.id.tv_receiver_time));
        // The detail's drug list is searched by drug name, through the same id that row reads.
        row(detail.findViewById(R.id.rv_drug), drug.getString("drug_name"));
    }

    @Test
    public void anOrderedShipmentIsCanceledFromItsDetail() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        String id = pending("R-1", "0");
        call("POST", onex("shipment/order"), json("shipment_id", new JSONArray().put(id), "payment_method", "POINT"));
        tap(history(main, 0), "Paket R-1");
        DetailShipmentActivity detail = next(DetailShipmentActivity.class);
        // Once ordered but not yet taken by a courier, the detail shows a dash for the driver.
        assertEquals("-", text(detail, R.id.tv_driver_name));

        // Unlike a pending shipment, an ordered one can be canceled from its detail, after which
        // Home opens again and the shipment shows in tab 3 and among the canceled rows.
        click(detail, R.id.btn_cancel);
        main = next(MainActivity.class);
        row(history(main, 3), "Paket R-1");
        assertEquals(id, rows("canceled", userId()).getJSONObject(0).getString("id"));
    }

    @Test
    public void shipmentFormRefusesMissingFieldsAndUnknownCustomers() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        FormShipmentActivity form = openForm(main);
        // The region is picked first, so each later try differs only in the fields that are typed.
        region(form, "Jakarta Selatan", "Kebayoran Baru", "Senayan");
        type(form, R.id.et_recipe_num, "R-1");
        type(form, R.id.et_package_name, "Paket Demam");
        type(form, R.id.et_customer_name, "Budi Hartono");
        type(form, R.id.et_customer_phone, "081234567890");
        type(form, R.id.et_customer_address, "Jl. Senopati 5");
        // Recipe, package, customer and address are filled, but no shipment type is chosen, so the
        // form refuses with a toast and leaves no loading dialog.
        click(form, R.id.btn_continue);
        awaitToast("Jenis pengiriman belum dipilih");
        assertFalse(loading());

        click(form, R.id.rb_regular);
        // Each later try empties a single field, first the address and then the recipe number, and
        // each gets its own toast.
        type(form, R.id.et_customer_address, "");
        click(form, R.id.btn_continue);
        awaitToast("Lokasi pemesan belum diisi");

        type(form, R.id.et_customer_address, "Jl. Senopati 5");
        type(form, R.id.et_recipe_num, "");
        click(form, R.id.btn_continue);
        awaitToast("Form tidak boleh kosong");

        // With cb_get_customer checked, only a name from the suggestions is accepted, so a name
        // that no shipment has is refused.
        click(form, R.id.cb_get_customer);
        type(form, R.id.actv_customer_name, "Pasien Tak Dikenal " + userId());
        type(form, R.id.et_recipe_num, "R-1");
        click(form, R.id.btn_continue);
        awaitToast("Nama pasien tidak ditemukan. Silahkan memilih nama pasien berdasarkan pilihan pada form");
        // The 404 on pending rows shows that no try stored a shipment, and the empty queue shows
        // that none started a screen, since openForm's next took the form's intent.
        assertEquals(404, call("GET", onex("shipment/pending/user/" + userId()), null).getInt("status"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noteDialogRefusesAnEmptyOrUnknownDrug() throws Exception {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        drug("Parasetamol " + userId());
        String id = pending("R-1", "0");
        AlertDialog add = addNote(main, id);
        AutoCompleteTextView drugName = add.findViewById(R.id.actv_drug_name);
        // Saving with an empty drug name is refused with a toast.
        press(add, AlertDialog.BUTTON_POSITIVE);
        awaitToast("Silahkan isi form terlebih dahulu");

        // Parasetamol alone is only a prefix of the stored drug name, so it matches no suggestion
        // and is refused, while the dialog stays open and no note is stored.
        drugName.setText("Parasetamol");
        press(add, AlertDialog.BUTTON_POSITIVE);
        awaitToast("Silahkan memilih nama obat berdasarkan pilihan pada form");
        assertTrue(add.isShowing());
        assertEquals(404, call("GET", onex("howtousedrug/shipment/" + id), null).getInt("status"));
    }

    /** The add dialog of the shipment's notes screen, once its drug names have loaded. */
    private static AlertDialog addNote(MainActivity main, String shipmentId) {
        // The notes screen is opened straight from an intent carrying shipment_id, without going
        // through the shipment form.
        HowToUseDrugActivity notes = open(HowToUseDrugActivity.class,
                new Intent(main, HowToUseDrugActivity.class).putExtra("shipment_id", shipmentId));
        click(notes, R.id.fab);
        AlertDialog add = dialog();
        AutoCompleteTextView drugName = add.findViewById(R.id.actv_drug_name);
        // The drug name suggestions load from the back end, and tests need them there before they
        // type a name and save.
        await(() -> drugName.getAdapter() != null);
        return add;
    }

    /** The body of a shipment as the form would create it, at ADDRESS. */
    private static JSONObject shipment(String recipe, String priority) {
        // Priority 0 costs 15000 and any other value costs 25000, the same prices the form itself
        // gave in the tests above.
        return json("hospital_code", "RSMJ", "recipe_number", recipe, "package_name", "Paket " + recipe,
                "customer_name", "Pasien " + recipe, "customer_phone", "081200000000", "customer_address", ADDRESS,
                "customer_birthday", "1980-05-17", "user_id", userId(), "is_priority", priority,
                "shipping_cost", "0".equals(priority) ? "15000" : "25000", "hospital_id", HOSPITAL, "customer_status", "new");
    }

    /** A pending shipment of the logged-in user, as the form makes it; returns its id. */
    private static String pending(String recipe, String priority) throws Exception {
        return call("POST", onex("shipment/create"), shipment(recipe, priority)).getString("shipment_id");
    }

    /** A drug of the hospital, as the drug screens make it. */
    private static JSONObject drug(String name) throws Exception {
        // Each call makes a new type called Tablet for the hospital, and the drug needs that
        // type's id, so only the drug name has to differ between tests.
        String type = call("POST", onex("drugtype/create"), json("drug_type_name", "Tablet", "hospital_id", HOSPITAL))
                .getJSONObject("data").getString("id");
        // The returned data object holds the id and drug_name that the notes tests use.
        return call("POST", onex("drug/create"), json("drug_name", name, "drug_photo", "iVBORw0KGgo=",
                "drug_type", type, "hospital_id", HOSPITAL)).getJSONObject("data");
    }

    private static JSONArray rows(String status, String userId) {
        // Reads the user's shipments of one status, such as pending, completed or canceled, and
        // optJSONArray gives null when the answer has no data array.
        return call("GET", onex("shipment/" + status + "/user/" + userId), null).optJSONArray("data");
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            // Returns the first row whose value for the key equals this one, or null if there is
            // none, and getString throws if a row lacks the key.
            if (value.equals(rows.getJSONObject(i).getString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static FormShipmentActivity openForm(MainActivity main) {
        click(main, R.id.cv_hospital);
        choose(dialog(), main.getString(R.string.shipment_title));
        FormShipmentActivity form = next(FormShipmentActivity.class);
        // The form must have received the session's user id as an extra.
        assertEquals(userId(), form.getIntent().getStringExtra("user_id"));
        return form;
    }

    private static RecyclerView shipments(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_shipment);
        // Selecting the navigation item changes Home's content, and idling lets the shipment list
        // show before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.rv_shipment);
    }

    /** The list of a history tab, chosen through the bottom navigation and the tab row. */
    private static RecyclerView history(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_history);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's label is matched against the status argument of each history fragment, so the
        // chosen tab's list is the one returned.
        String status = String.valueOf(tabs.getTabAt(tab).getText());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DataHistoryShipmentFragment && status.equals(fragment.getArguments().getString("status"))) {
                return fragment.getView().findViewById(R.id.rv_shipment);
            }
        }
        throw new AssertionError("no tab " + status);
    }

    /** Waits for the row with this package (or drug) name in the list. */
    private static View row(RecyclerView list, String name) {
        return await(() -> {
            // Only laid-out children are searched, by their tv_package_name, so the row has to be
            // among those on screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.tv_package_name);
                if (label != null && name.contentEquals(label.getText())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }

    private static void tap(RecyclerView list, String name) {
        row(list, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks city, district and village in the region spinners (province DKI Jakarta), each once
     * the choice above has loaded all levels below it, so no answer is still on its way.
     */
    private static void region(Activity activity, String city, String district, String village) {
        Spinner villages = activity.findViewById(R.id.sp_customer_village);
        // Once the village spinner has an adapter, the default city and district have loaded all
        // three levels.
        await(() -> villages.getAdapter() != null);
        for (Object[] level : new Object[][]{{R.id.sp_customer_city, city}, {R.id.sp_customer_district, district}}) {
            Spinner spinner = activity.findViewById((Integer) level[0]);
            // A level already showing the wanted choice is skipped, since selecting it again would
            // bring no reload for the wait below to see.
            if (!level[1].equals(spinner.getSelectedItem())) {
                SpinnerAdapter before = villages.getAdapter();
                select(spinner, (String) level[1]);
                // A new village adapter object means that the choice and the loads below it have
                // answered, and comparing identity with before catches a reload even when the
                // lists hold equal items.
                await(() -> villages.getAdapter() != before);
            }
        }
        select(villages, village);
    }

    private static boolean contains(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Suggestions are compared by exact equality, so only the full name counts.
            if (name.equals(adapter.getItem(i))) {
                return true;
            }
        }
        return false;
    }
}

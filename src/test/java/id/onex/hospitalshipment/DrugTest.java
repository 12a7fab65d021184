/*
 * Drives the drug-type and drug screens end to end, starting from Home's hospital menu, with a
 * fresh account of the seeded hospital logged in for each test. Each add, edit or delete goes
 * through a dialog or form, and the app then starts its list screen again, so every step takes the
 * new instance with next before it looks at rows. Rows are found by binding each adapter position
 * into a fresh view holder and searching its text views. Types that a test only needs to pick are
 * made directly on the back end with newType.
 */
package id.onex.hospitalshipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.drug.DrugActivity;
import id.onex.hospitalshipment.ui.activity.drug.FormDrugActivity;
import id.onex.hospitalshipment.ui.activity.drug_type.DrugTypeActivity;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DrugTest extends AppTestCase {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test
    public void drugTypesAddRenameDelete() {
        // Drug types belong to the hospital, which every test shares, so the nanoTime suffix keeps
        // this name apart from types left by other tests or earlier runs.
        String name = "Sirup " + System.nanoTime();
        DrugTypeActivity types = fromHospitalMenu(login(newAccount(HOSPITAL, 0)), R.string.hospital_drug_type, DrugTypeActivity.class);

        click(types, R.id.fab);
        // The floating button opens a dialog with the name field, and saving it starts the list
        // screen again instead of refreshing this one.
        AlertDialog form = dialog();
        ((TextView) form.findViewById(R.id.et_drug_type_name)).setText(name);
        press(form, AlertDialog.BUTTON_POSITIVE);
        types = next(DrugTypeActivity.class);
        awaitToast("Jenis obat berhasil ditambahkan");

        // Tapping a row's card opens an options dialog whose items are picked by label: Ubah edits
        // and Hapus deletes.
        row(types, R.id.rv_drug_type, name).findViewById(R.id.cv_drug_type).performClick();
        choose(dialog(), "Ubah");
        form = dialog();
        ((TextView) form.findViewById(R.id.et_drug_type_name)).setText(name + " Anak");
        press(form, AlertDialog.BUTTON_POSITIVE);
        types = next(DrugTypeActivity.class);

        row(types, R.id.rv_drug_type, name + " Anak").findViewById(R.id.cv_drug_type).performClick();
        choose(dialog(), "Hapus");
        // The confirmation message gives the name in capitals, so the text searched for is
        // upper-cased too: Sirup 123 Anak becomes SIRUP 123 ANAK.
        press(dialog("Apakah kamu yakin akan menghapus " + (name + " Anak").toUpperCase()), AlertDialog.BUTTON_POSITIVE);
        types = next(DrugTypeActivity.class);
        assertGone(types, R.id.rv_drug_type, name + " Anak");
    }

    @Test
    public void drugsListWithPhotoAddEditDelete() throws Exception {
        String unique = String.valueOf(System.nanoTime());
        // Both types are made on the back end, so the form's spinner can list them, and having two
        // lets the edit move the drug from one type to the other.
        String tablet = newType("Tablet " + unique), kapsul = newType("Kapsul " + unique);
        String name = "Parasetamol " + unique;
        DrugActivity drugs = fromHospitalMenu(login(newAccount(HOSPITAL, 0)), R.string.hospital_drug, DrugActivity.class);

        click(drugs, R.id.fab);
        FormDrugActivity form = next(FormDrugActivity.class);
        type(form, R.id.et_drug_name, name);
        // select waits until the spinner's adapter, which the form fills from the back end, holds
        // this label.
        select(form.findViewById(R.id.sp_drug_type), tablet);
        choosePhoto(form);
        click(form, R.id.btn_save);
        drugs = next(DrugActivity.class);
        assertEquals(tablet, ((TextView) row(drugs, R.id.rv_drug, name).findViewById(R.id.tv_drug_type_name)).getText().toString());
        // The row shows the photo that the list loads from the back end's upload folder.
        ImageView listed = row(drugs, R.id.rv_drug, name).findViewById(R.id.img_drug);
        // The drawable is set only after the image request answers, so await keeps running the
        // main looper until it is there.
        await(() -> listed.getDrawable() != null);

        row(drugs, R.id.rv_drug, name).findViewById(R.id.cv_drug).performClick();
        choose(dialog(), "Ubah");
        form = next(FormDrugActivity.class);
        Spinner typeSpinner = form.findViewById(R.id.sp_drug_type);
        // The edit form loads its types and then selects the drug's saved one, so the check waits
        // for that selection before the test switches to kapsul.
        await(() -> tablet.equals(String.valueOf(typeSpinner.getSelectedItem())));
        assertEquals(name, text(form, R.id.et_drug_name));
        type(form, R.id.et_drug_name, name + " Forte");
        select(typeSpinner, kapsul);
        click(form, R.id.btn_save);
        drugs = next(DrugActivity.class);
        assertEquals(kapsul, ((TextView) row(drugs, R.id.rv_drug, name + " Forte").findViewById(R.id.tv_drug_type_name)).getText().toString());

        row(drugs, R.id.rv_drug, name + " Forte").findViewById(R.id.cv_drug).performClick();
        choose(dialog(), "Hapus");
        press(dialog("Apakah kamu yakin akan menghapus " + (name + " Forte").toUpperCase()), AlertDialog.BUTTON_POSITIVE);
        drugs = next(DrugActivity.class);
        assertGone(drugs, R.id.rv_drug, name + " Forte");
    }

    @Test
    public void saveRefusesADrugWithoutAName() {
        // Type and photo are given and only the name is left empty, so the refusal can come from
        // nothing else.
        String tablet = newType("Tablet " + System.nanoTime());
        DrugActivity drugs = fromHospitalMenu(login(newAccount(HOSPITAL, 0)), R.string.hospital_drug, DrugActivity.class);
        click(drugs, R.id.fab);
        FormDrugActivity form = next(FormDrugActivity.class);
        select(form.findViewById(R.id.sp_drug_type), tablet);
        choosePhoto(form);
        click(form, R.id.btn_save);
        awaitToast("Form atau foto tidak boleh kosong");
        // The queue of started screens is empty here, because next took the form's intent and
        // choosePhoto took the picker's, so null means saving started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens an item of Home's hospital dialog. */
    private static <A extends Activity> A fromHospitalMenu(MainActivity main, int item, Class<A> type) {
        // The item is a string resource, resolved with getString so the label matches the app's
        // own text.
        click(main, R.id.cv_hospital);
        choose(dialog(), main.getString(item));
        return next(type);
    }

    /** A drug type of the seeded hospital, as DrugTypeActivity would have made it. */
    private static String newType(String name) {
        // The response's status field must be 200, and the name is returned so the test can pick
        // it in the form's spinner.
        assertEquals(200, call("POST", onex("drugtype/create"), json("drug_type_name", name, "hospital_id", HOSPITAL)).optInt("status"));
        return name;
    }

    /** Answers the form's image picker with a PNG. */
    private static void choosePhoto(FormDrugActivity form) {
        click(form, R.id.btn_choose_photo);
        // The picker intent is taken from the queue both to check that it asks for content and to
        // hand it back to receiveResult as the request being answered.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A fresh URI for each call keeps each registered PNG stream apart from the others.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling runs the form's handling of the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list and returns a bound row showing the text. */
    private static View row(Activity activity, int list, String text) {
        RecyclerView recycler = activity.findViewById(list);
        return await(() -> find(recycler, text));
    }

    private static void assertGone(Activity activity, int list, String text) {
        RecyclerView recycler = activity.findViewById(list);
        // The check waits until the list has an adapter or shows its empty view, meaning the
        // screen has answered, since before that a missing row would prove nothing.
        await(() -> recycler.getAdapter() != null || activity.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertNull(find(recycler, text));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View find(RecyclerView recycler, String text) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a view holder that is created and bound here instead of reading
            // laid-out children, so rows outside the screen count too, and the tests click the
            // returned itemView directly.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // A TextView, an EditText included, matches only on its whole text, so a mere prefix of
        // the name does not count.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        // Children are searched depth first, and the first match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

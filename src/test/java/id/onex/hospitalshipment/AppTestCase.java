package id.onex.hospitalshipment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.account.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-ins of stubs/, with helpers that drive its
 * screens. Accounts are new for each test, so tests don't share data on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String PASSWORD = "Rahasia1!";
    protected static final String PIN = "123456";
    /** Seeded hospitals: 1 (Jakarta Selatan, no COD) and 2 (Kota Bandung, COD). */
    protected static final String HOSPITAL = "1";
    protected static final String COD_HOSPITAL = "2";
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** An account made on the stand-ins. */
    protected static class Account {
        public final String name;
        public final String email;
        public final String phone;

        Account(String name, String email, String phone) {
            this.name = name;
            this.email = email;
            this.phone = phone;
        }
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    /** Runs the main looper, where Volley answers, until the value is there (not null or false). */
    protected static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the newest screen that the app started and opens it as the system would. */
    protected static <A extends Activity> A next(Class<A> type) {
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the spinner to hold this label and selects it, with one selection event as a tap gives. */
    protected static void select(Spinner spinner, String label) {
        int position = await(() -> {
            SpinnerAdapter adapter = spinner.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (label.equals(String.valueOf(adapter.getItem(i)))) {
                    return i;
                }
            }
            return null;
        });
        // Not setSelection(i): under Robolectric that calls the listener at once, then once more.
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user id of the session that logging in stored. */
    protected static String userId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
                .getString("id_key", null);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with the given text. */
    protected static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    /** Waits for the newest dialog on screen that is not a loading dialog. */
    protected static AlertDialog dialog() {
        return await(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                Dialog dialog = dialogs.get(i);
                if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                    return (AlertDialog) dialog;
                }
            }
            return null;
        });
    }

    /** Whether a loading dialog is on screen. */
    protected static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a dialog whose message holds the text. */
    protected static AlertDialog dialog(String message) {
        return await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                        && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(message)) {
                    return (AlertDialog) dialog;
                }
            }
            return null;
        });
    }

    /** Picks the item with this label in a list dialog. */
    protected static void choose(AlertDialog dialog, String label) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(String.valueOf(adapter.getItem(i)))) {
                dialog.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String onex(String path) {
        return System.getProperty("onex.base.url") + "/" + path;
    }

    protected static String wallet(String path) {
        return System.getProperty("wallet.base.url") + "/" + path;
    }

    /** Calls a stand-in directly, for what a test needs ready or what no screen of the app does. */
    protected static JSONObject call(String method, String url, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("key", "stand-in-key");
            connection.setRequestProperty("Authorization", "Bearer stand-in-token");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A new user of the hospital on the back end, with a wallet holding the balance if not null. */
    protected static Account newAccount(String hospitalId, Integer balance) {
        String unique = System.currentTimeMillis() % 100000000 + "" + COUNTER.incrementAndGet();
        Account account = new Account("Staf " + unique, "staf" + unique + "@rs.example", "08" + unique);
        JSONObject created = call("POST", onex("user/create"), json("fullname", account.name, "phone", account.phone,
                "email", account.email, "password", PASSWORD, "hospital_id", hospitalId));
        assertEquals(created.toString(), 200, created.optInt("status"));
        if (balance != null) {
            String pin = android.util.Base64.encodeToString(PIN.getBytes(), android.util.Base64.NO_WRAP);
            call("POST", wallet("Account/create"), json("phone", account.phone, "name", account.name, "pin", pin, "city_id", "3171"));
            if (balance > 0) {
                call("POST", wallet("Transaction/top_up_balance"), json("phone", account.phone, "nominal", String.valueOf(balance), "bank_id", "1"));
                call("POST", wallet("Transaction/confirm_top_up"), json("phone", account.phone));
            }
        }
        return account;
    }

    /** Logs in through the launcher and returns the main screen it opens. */
    protected static MainActivity login(Account account) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, account.email);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        return next(MainActivity.class);
    }
}

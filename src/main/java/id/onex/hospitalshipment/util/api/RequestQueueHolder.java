package id.onex.hospitalshipment.util.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue of the app. It is built on the application context at the first request,
 * and its dispatcher threads then serve every presenter for the life of the process.
 */
public class RequestQueueHolder {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue get(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}

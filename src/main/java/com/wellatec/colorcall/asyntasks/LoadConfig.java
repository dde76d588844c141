/*
 * Fetches a JSON config from the URL passed to execute on a background thread, then on the main
 * thread copies its string fields into the shared AdConfig singleton. It sends the
 * ACTION_LOAD_FINNISH broadcast and calls the optional onLoad callback. AdConfig.isload is cleared
 * in onPreExecute and set again at the end of onPostExecute, so other code can tell a load is in
 * progress.
 */
package com.wellatec.colorcall.asyntasks;

import android.content.Intent;
import android.os.AsyncTask;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.ads.AdConfig;
import com.wellatec.colorcall.utils.DebugLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadConfig extends AsyncTask<String, Void, String> {
    private final String TAG = getClass().getSimpleName();
    private onLoad onLoad;
    public static final String ACTION_LOAD_FINNISH = "com.loadconfig.finnish";
    public interface onLoad {
        void onFinnish();
    }

    public LoadConfig() {
    }

    public LoadConfig(LoadConfig.onLoad onLoad) {
        this.onLoad = onLoad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DebugLog.e(TAG, "onPreExecute");
        // Stays false for the whole fetch and parse; it is set back to true after onPostExecute,
        // whether or not loading succeeded.
        AdConfig.isload = false;
    }

    @Override
    protected String doInBackground(String... strings) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder build = new Request.Builder();
        // The URL is the first execute argument, so execute must get at least one; any further
        // arguments are ignored.
        build.url(strings[0]);
        Request request = build.build();
        try {
            Response response = client.newCall(request).execute();
            // Any failure here, such as a network error or a bad URL, is caught, logged, and turns
            // into the null return below.
            return response.body().string();
        } catch (Exception e) {
            DebugLog.d(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null body skips parsing, but the callback and the isload reset below still run.
        if (s != null) {
            try {
                JSONObject obj = new JSONObject(s);
                AdConfig adConfig = AdConfig.get();
                // getString throws JSONException on a missing key, so setters before that key are
                // already applied, later ones are not, and the broadcast is skipped.
                adConfig.setKEY_VERSION(obj.getString("version"));
                adConfig.setKEY_RFS(obj.getString("rfs"));

                adConfig.setKEY_APPLOVIN_SHOW_BANNER(obj.getString("applovin_show_banner"));
                adConfig.setKEY_APPLOVIN_SHOW_INTER(obj.getString("applovin_show_inter"));

                adConfig.setKEY_ADMOB_SHOW_BANNER(obj.getString("admob_show_banner"));
                adConfig.setKEY_ADMOD_SHOW_INTER(obj.getString("admob_show_inter"));
                adConfig.setKEY_INTER_START(obj.getString("inter_start"));
                adConfig.setKEY_INTER_DELAY(obj.getString("inter_delay"));
                adConfig.setKEY_ID_ADMOD_BANNER(obj.getString("admob_banner"));
                adConfig.setKEY_ID_ADMOD_BANNER_SYSTEM(obj.getString("admob_banner_system"));
                adConfig.setKEY_ID_INTER(obj.getString("admob_inter"));

                adConfig.setKEY_UPDATE_TYPE(obj.getString("update_type"));
                adConfig.setKEY_UPDATE_LINK(obj.getString("update_link"));
                adConfig.setKEY_UPDATE_MESSAGE(obj.getString("update_message"));
                adConfig.setKEY_UPDATE_FREG(obj.getString("update_freq"));
                adConfig.setKEY_UPDATE_TITLE(obj.getString("update_title"));
                adConfig.setKEY_PRO_FREG(obj.getString("pro_freq"));
                DebugLog.e(TAG, "load xong");
                // The broadcast is sent only when every key above was read, so it marks a full,
                // successful load.
                App.get().sendBroadcast(new Intent().setAction(ACTION_LOAD_FINNISH));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The callback fires on failure too, so it cannot tell success from failure; only the
        // broadcast signals success.
        if (onLoad != null)
            onLoad.onFinnish();
        AdConfig.isload = true;
    }
}

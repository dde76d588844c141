/*
 * Downloads a JSON array of ringtones from the URL passed to execute and builds a RingTone for
 * each entry. Each ringtone is marked downloaded when a local file for its tone already exists.
 * The list goes to the listener on the main thread, or null on any network or parse failure.
 */
package com.wellatec.colorcall.asyntasks;

import android.os.AsyncTask;

import com.wellatec.colorcall.models.RingTone;
import com.wellatec.colorcall.utils.DebugLog;
import com.wellatec.colorcall.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadListRingTone extends AsyncTask<String, Void, ArrayList<RingTone>> {

    private OnListen onListen;
    /**
     * One client per task instance; each task makes a single request.
     */
    private OkHttpClient client = new OkHttpClient();
    private String path;
    public LoadListRingTone(String path, LoadListRingTone.OnListen onListen) {
        this.path = path;
        this.onListen = onListen;
    }

    public interface OnListen {
        void onFinnish(ArrayList<RingTone> ringTones);
    }

    @Override
    protected ArrayList<RingTone> doInBackground(String... strings) {
        Request.Builder build = new Request.Builder();
        build.url(strings[0]);
        Request request = build.build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            if (result != null) {
                ArrayList<RingTone> ringTones = new ArrayList<>();
                try {
                    JSONArray rs = new JSONArray(result);
                    for (int i = 0; i < rs.length(); ++i) {
                        JSONObject obj = rs.getJSONObject(i);
                        // A missing "name" or "tone" in any entry throws, and the catch below
                        // drops the whole list rather than skipping that entry.
                        String name = obj.getString("name");
                        String tone = obj.getString("tone");
                        // The local path is derived from the tone value, and the existence check
                        // runs on the background thread.
                        File file = new File(Utils.getpathRingTone(tone));
                        Boolean isDownload = false;
                        if (file.exists()) {
                            isDownload = true;
                        }
                        ringTones.add(new RingTone(name, tone, isDownload));

                    }
                    return  ringTones;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            DebugLog.d("hoang", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<RingTone> ringTones) {
        super.onPostExecute(ringTones);
        // The listener must be non-null; it receives null on failure and an empty list for an
        // empty JSON array.
        onListen.onFinnish(ringTones);
    }
}

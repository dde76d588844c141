/*
 * Downloads a JSON object whose "data" array lists themes. On the background thread it asks the
 * listener to delete existing themes, then hands over one ContentValues row per accepted theme,
 * flagged by whether its file is already on disk. Those delete and insert callbacks therefore run
 * off the main thread. onFinnish runs on the main thread after normal completion or cancellation.
 */
package com.wellatec.colorcall.asyntasks;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.wellatec.colorcall.models.Theme;
import com.wellatec.colorcall.utils.DebugLog;
import com.wellatec.colorcall.utils.Utils;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadListTheme extends AsyncTask<String, Void, Void> {

    private OnListen onListen;
    private OkHttpClient client = new OkHttpClient();
    private String path;
    public LoadListTheme(String path, LoadListTheme.OnListen onListen) {
        this.path = path;
        this.onListen = onListen;
    }

    public interface OnListen {
        void onFinnish();
        void onDeleteTheme();
        void onInsertTheme(ContentValues values);

    }

    @Override
    protected Void doInBackground(String... strings) {
        Request.Builder build = new Request.Builder();
        build.url(strings[0]);
        Request request = build.build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray rs = obj.getJSONArray("data");
                    // Runs on the background thread once "data" is read, so a body that isn't valid
                    // JSON or lacks "data" leaves the old themes in place.
                    onListen.onDeleteTheme();
                    for (int i = 0; i < rs.length(); ++i) {
                        JSONObject ts = rs.getJSONObject(i);
                        Theme theme = new Theme();
                        // Only entries for which getTheme returns true are inserted; the rest are
                        // skipped without stopping the loop.
                        if (theme.getTheme(ts)) {
                            // The file location comes from the folder path given to the
                            // constructor and the theme id, e.g. id 12 gives the string "12".
                            File file = new File(Utils.getpaththeme(path, theme.getId() + ""));
                            ContentValues values = new ContentValues();
                            values.put("id", theme.getId());
                            values.put("name", theme.getName());
                            values.put("tag", theme.getTag());
                            values.put("category", theme.getCategory());
                            values.put("color", theme.getColor());
                            values.put("unlock", theme.getUnlock());
                            // A file that exists but cannot be read counts as not downloaded (0).
                            if (file.exists() && file.canRead()) {
                                values.put("isdownload", 1);
                            }else {
                                values.put("isdownload", 0);

                            }
                            onListen.onInsertTheme(values);
                        }
                    }
                    return null;
                } catch (Exception e) {
                    // An exception thrown partway through the loop ends here, after the old themes
                    // were deleted, so only the rows inserted before it remain.
                    DebugLog.d("hoang", e.getMessage());
                }
            }
        } catch (Exception e) {
            DebugLog.d("hoang", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // After cancellation onPostExecute is not called, so finishing here ensures the listener
        // is told in both cases.
        onListen.onFinnish();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Called after success and after caught failures alike, with no result to tell them apart.
        onListen.onFinnish();
    }
}

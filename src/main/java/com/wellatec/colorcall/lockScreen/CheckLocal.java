/*
 * Runs an HTTP GET for the country code in the background, then on the main thread calls onShowAds
 * only when the lower-cased response contains neither "us" nor "sg"; any network or read error
 * leaves the result false, so no callback is made.
 */
package com.wellatec.colorcall.lockScreen;

import android.os.AsyncTask;

import com.wellatec.colorcall.utils.Contain;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CheckLocal extends AsyncTask<Void, Void, Boolean> {
    private OnListen onListen;
    public CheckLocal(OnListen onListen){
        this.onListen=onListen;
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(Contain.IP_SERVER + "/json?fields=countryCode");
        Request request = builder.build();
        boolean showads = false;
        try {
            // execute() blocks until the response arrives, which is allowed here because
            // doInBackground runs off the main thread; the whole body is read into one string.
            String data = client.newCall(request).execute().body().string();
            data = "" + data;
            data = data.toLowerCase();
            // The check is a substring match on the entire lower-cased body, not just the country
            // code value.
            if (!data.contains("us") && !data.contains("sg")) {
                showads = true;
            } else {
                showads = false;
            }
        } catch (Exception e) {
        }
        return showads;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            onListen.onShowAds();
        }
    }

    public interface  OnListen{
        void onShowAds();
    }
}

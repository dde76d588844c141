/*
 * AsyncTask typed for String inputs, Long progress and an InputStream result; doInBackground
 * returns null.
 */
package com.wellatec.colorcall.asyntasks;

import android.os.AsyncTask;

import java.io.InputStream;

public class OkhttpDownImage extends AsyncTask<String, Long, InputStream> {

    @Override
    protected InputStream doInBackground(String... strings) {
        return null;
    }
}

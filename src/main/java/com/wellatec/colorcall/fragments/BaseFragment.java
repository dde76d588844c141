/*
 * Base fragment that, in onCreate, copies the hosting MainActivity's SharedPre and database into
 * public fields for subclasses.
 */
package com.wellatec.colorcall.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.utils.SharedPre;

public class BaseFragment extends Fragment {
    public SharedPre sharedPre;
    public SQLiteDatabase db;
    public MainActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if hosted by another activity; the fields stay null until
        // onCreate runs.
        activity = (MainActivity) getActivity();
        this.sharedPre = activity.sharedPre;
        this.db = activity.db;
    }
}

package com.wellatec.colorcall.views.bottomdialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Told which ActionSheetDialog item was tapped.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}

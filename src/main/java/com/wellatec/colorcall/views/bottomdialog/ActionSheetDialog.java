/*
 * Builds the whole sheet in code, with no layout file. onCreate assembles a vertical root that
 * holds a rounded sheet (optional title, a line, the item list) and, below it, a separate Cancel
 * button, then pins the window to the bottom of the screen at a fraction of its width. The chained
 * setters only store fields that onCreate reads. dp() converts every size, and shape() and
 * pressable() build the backgrounds used by the sheet, Cancel and the items.
 */
package com.wellatec.colorcall.views.bottomdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.colorcall.R;

/**
 * A sheet at the bottom of the screen: a title, the given items and a separate Cancel button.
 * The setters return the dialog so they can be chained before show(); they take effect when the
 * dialog is first shown. A tapped item goes to the OnOperItemClickL, which dismisses the dialog
 * itself; Cancel just dismisses.
 */
public class ActionSheetDialog extends Dialog {
    /**
     * Labels in list order; the position passed to the listener indexes this array. The array must
     * not be null, because getCount reads its length when the list is built.
     */
    private final String[] items;
    private OnOperItemClickL onOperItemClickL;
    /**
     * Fraction of the screen width given to the window, e.g. 0.9 on a 1080 px wide screen gives
     * 972 px.
     */
    private float widthScale = 1f;
    private LayoutAnimationController layoutAnimation;
    private boolean isTitleShow = true;
    private String title = "";
    /**
     * Given in dp. At density 2, dp() turns 0.8 into 2 px (1.6 + 0.5, truncated).
     */
    private float dividerHeight = 0.8f;
    private float cornerRadius = 5;
    /**
     * Unlike the item and Cancel colours, this colour and dividerColor have no setter.
     */
    private int titleTextColor = Color.parseColor("#8F8F8F");
    private int itemTextColor = Color.parseColor("#44A2FF");
    private int cancelTextColor = Color.parseColor("#44A2FF");
    private int itemPressColor = Color.parseColor("#CCCCCC");
    /**
     * Holds a resolved ARGB colour. setBackgroundColor converts a resource id into it, while the
     * other colour setters take the colour itself.
     */
    private int backgroundColor = Color.parseColor("#E5E5E5");
    private int dividerColor = Color.parseColor("#D7D7D9");

    /**
     * animateView is accepted for the callers' shape only and is not used.
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        // requestWindowFeature must come before the content is set, which happens in onCreate, so
        // it is called here.
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ActionSheetDialog widthScale(float widthScale) {
        this.widthScale = widthScale;
        return this;
    }

    /**
     * Animation of the item list as it appears; null for none.
     */
    public ActionSheetDialog layoutAnimation(LayoutAnimationController layoutAnimation) {
        this.layoutAnimation = layoutAnimation;
        return this;
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        this.isTitleShow = isTitleShow;
        return this;
    }

    public ActionSheetDialog title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Height of the lines between items, in dp.
     */
    public ActionSheetDialog dividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    /**
     * Corner radius of the sheet and the Cancel button, in dp.
     */
    public ActionSheetDialog cornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * Takes an ARGB colour value, not a resource id.
     */
    public ActionSheetDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    /**
     * Text colour of the Cancel button.
     */
    public ActionSheetDialog cancelText(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    /**
     * Background of an item (and of Cancel) while pressed.
     */
    public ActionSheetDialog itemPressColor(int itemPressColor) {
        this.itemPressColor = itemPressColor;
        return this;
    }

    /**
     * Background of the sheet and the Cancel button, given as a colour resource (R.color...).
     */
    public ActionSheetDialog setBackgroundColor(@ColorRes int colorRes) {
        // The context comes from the constructor, so this works before show. An unknown id makes
        // getColor throw Resources.NotFoundException.
        this.backgroundColor = ContextCompat.getColor(getContext(), colorRes);
        return this;
    }

    /**
     * Returns nothing, so it ends a setter chain. It may also be called after show, since the
     * click handler reads the field on each tap.
     */
    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        // The root holds the sheet and Cancel as two blocks, so Cancel sits apart with its own
        // rounded background.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // shape() applies cornerRadius, so the sheet and Cancel share the same corner radius.
        sheet.setBackground(shape(backgroundColor));

        // When the title is hidden, the line under it is left out too, and the list starts at the
        // top of the sheet.
        if (isTitleShow) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextColor(titleTextColor);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(dp(10), dp(10), dp(10), dp(10));
            tvTitle.setMinHeight(dp(48));
            sheet.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View line = new View(context);
            line.setBackgroundColor(dividerColor);
            // At least 1 px: 0.3 dp at density 1 rounds to 0, yet still draws 1 px here, while
            // setDividerHeight below gets 0.
            sheet.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(dividerHeight))));
        }

        ListView listView = new ListView(context);
        // A transparent selector and cache hint leave the pressed look to each row's own
        // StateListDrawable from getView.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(new ColorDrawable(dividerColor));
        listView.setDividerHeight(dp(dividerHeight));
        listView.setLayoutAnimation(layoutAnimation);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap on an item does nothing and the sheet stays open.
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        sheet.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(sheet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Uses the same text size and height as the items, but its own colour and a rounded
        // background that changes when pressed.
        TextView tvCancel = itemView(context.getString(R.string.recordvideo_cancel), cancelTextColor);
        tvCancel.setBackground(pressable(shape(backgroundColor), shape(itemPressColor)));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 7 dp gap between the sheet and Cancel, through which the transparent window background
        // shows.
        cancelParams.topMargin = dp(7);
        root.addView(tvCancel, cancelParams);

        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The transparent window background lets the rounded corners and the gap show instead
            // of the dialog's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Width is fixed in pixels from widthScale when the dialog is created; the height
            // wraps the content.
            window.setLayout((int) (dm.widthPixels * widthScale), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView itemView(String text, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(48));
        tv.setPadding(dp(10), dp(5), dp(10), dp(5));
        return tv;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(cornerRadius));
        return drawable;
    }

    private StateListDrawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: StateListDrawable picks the first matching entry, and the empty state set
        // matches everything, so the pressed entry must come first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 7 dp at density 1.5 gives
        // 10.5 + 0.5 = 11 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so the id passed to the listener equals the
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new TextView and ignores convertView.
            TextView tv = itemView(items[position], itemTextColor);
            // Rows are transparent and turn itemPressColor while pressed. They have no rounded
            // corners, since ColorDrawable has none.
            tv.setBackground(pressable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(itemPressColor)));
            return tv;
        }
    }
}

// Stand-in for HappyBubble's BubbleDialog: a plain Dialog that shows the given content view next to
// the clicked view, on the side given by setPosition.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The content is shown in a plain borderless window beside the clicked view, with no bubble
 * outline or arrow, unlike HappyBubble, which wraps it in a bubble pointing at the view.
 */
public class BubbleDialog extends Dialog {
    public enum Position { LEFT, TOP, RIGHT, BOTTOM }

    private View contentView;
    private View clickedView;
    private boolean calBar;
    private Position position = Position.TOP;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public BubbleDialog addContentView(View view) {
        contentView = view;
        setContentView(view);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    /** true: the status bar's height is taken off, as window offsets start below it. */
    public BubbleDialog calBar(boolean calBar) {
        this.calBar = calBar;
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        this.position = position;
        return this;
    }

    @Override
    public void show() {
        if (clickedView != null && contentView != null) {
            int[] at = new int[2];
            clickedView.getLocationOnScreen(at);
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = contentView.getMeasuredWidth(), h = contentView.getMeasuredHeight();
            int x = at[0], y = at[1];
            switch (position) {
                case LEFT: x -= w; break;
                case RIGHT: x += clickedView.getWidth(); break;
                case TOP: y -= h; break;
                default: y += clickedView.getHeight();
            }
            if (calBar) {
                int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (id > 0) y -= getContext().getResources().getDimensionPixelSize(id);
            }
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = Math.max(0, x);
            lp.y = Math.max(0, y);
            getWindow().setAttributes(lp);
        }
        super.show();
    }
}

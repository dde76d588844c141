/*
 * Runs the start screen under Robolectric at 360×640 dp, xhdpi, with native graphics, so the decor
 * view can be drawn into a real bitmap. TestSupport.launchMain brings MainActivity up and waits
 * for the grid; settle then gives further loads time before names are printed and the screen is
 * saved.
 */
package com.wellatec.colorcall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatec.colorcall.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: runs the real MainActivity against the content-server stand-in, prints the
 * theme names of the grid and saves the screen as target/start.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = TestSupport.launchMain().get();
        // launchMain already waits for the grid to have items; the extra 1.5 s lets background
        // loads post their results to the main looper.
        TestSupport.settle(1500);
        RecyclerView rcv = activity.findViewById(R.id.rcv);
        System.out.println("Content server: " + TestSupport.server().url());
        System.out.println("Themes in the grid (" + rcv.getAdapter().getItemCount() + "):");
        RecyclerView.Adapter adapter = rcv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound through the adapter, not read from the RecyclerView's
            // children, so names are printed for rows that are not laid out too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rcv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.tvthemename);
            System.out.println("  " + name.getText());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout, so its pixel size follows the
        // qualifiers set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The colorcall.basedir system property chooses the base folder and defaults to the
        // working directory. target/ must already exist, or FileOutputStream throws.
        File out = new File(System.getProperty("colorcall.basedir", "."), "target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out);
    }
}

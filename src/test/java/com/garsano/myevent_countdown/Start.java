/*
 * Opens MainActivity as a launch would, drains the main looper, prints the visible text of the
 * decor view tree with the calendar grid as rows of day numbers, then renders the decor view into
 * a PNG. NATIVE graphics mode makes draw produce real pixels, and the relative path
 * target/screen.png needs that folder to exist, or FileOutputStream throws.
 */
package com.garsano.myevent_countdown;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, under Robolectric, prints what the calendar screen shows
 * and saves it as target/screen.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        print(root, out);
        System.out.println(out);
        // Measures at exactly the window's current size before drawing; a zero width or height
        // would also make createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("saved target/screen.png");
    }

    private static void print(View view, StringBuilder out) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.GridView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView day = ((ViewGroup) view).getChildAt(i).findViewById(R.id.dayLabel);
                // Each day number is padded on the left to three characters, so 5 prints as two
                // spaces and 5, and cells 6, 13, 20 and so on end a row of seven.
                out.append(String.format("%3s", day.getText())).append(i % 7 == 6 ? "\n" : "");
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines inside the text become spaces so each view prints on one line, and buttons
            // are tagged.
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(view instanceof android.widget.Button ? " [button]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

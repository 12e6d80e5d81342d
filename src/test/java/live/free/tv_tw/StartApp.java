/*
 * Launches MainPage through TestSupport.launch, which starts the API replacement, binds the
 * now-playing service and waits for both channel lists. It then waits until the main fragment
 * holds a visible TabLayout with tabs. After that it walks the shown view tree depth first to
 * print each non-empty text, and draws the window's decor view into a bitmap saved as a PNG. A
 * failure to draw or save is reported instead of failing the run.
 */
package live.free.tv_tw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part only. Robolectric starts MainPage from the manifest with the
 * API setting pointed at the API replacement of stubs/, lets the first screen load, prints the
 * texts it shows and saves a screenshot to target/screenshot.png. Not part of the test run: run it
 * with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainPage page = TestSupport.launch().get();
        final View fragment = page.findViewById(R.id.main_fragment);
        // Tabs appear only after the fragment has built its content from the loaded lists, so the
        // wait is up to 15 s.
        TestSupport.idleUntil(() -> hasTabs(fragment), 15000);
        View root = page.getWindow().getDecorView();
        System.out.println("=== The screen shows:");
        print(root);
        try {
            // Drawing needs the native graphics mode set on the class. Where that is unavailable,
            // the error lands in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Screenshot: " + file.getAbsolutePath());
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("=== No screenshot here: " + e);
        }
    }

    /**
     * Depth-first search. A shown TabLayout decides the answer by its own tab count, and its
     * children are not searched.
     */
    private static boolean hasTabs(View view) {
        if (view instanceof TabLayout && view.isShown()) {
            return ((TabLayout) view).getTabCount() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasTabs(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view) {
        // isShown also checks the ancestors, so a hidden view cuts off its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

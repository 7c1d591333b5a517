/*
 * Walks the decor view depth first to print text, then draws the same view into an ARGB_8888
 * bitmap of its laid-out size. It asserts nothing, so it fails only if startup, drawing or the
 * file write throws.
 */
package co.velbera.goonvpn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (README: mvn -q test -Dtest=Start): runs the API stand-in,
 * opens the launcher activity, prints what the screen shows and saves a picture of it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.start();
        View screen = AppHost.launch().get().getWindow().getDecorView();
        print(screen);
        // Under NATIVE graphics mode the bitmap receives real pixels. Its size is the decor view's
        // current width and height.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create parent
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void print(View view) {
        // An invisible or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they ask
            // for. With neither text nor hint, "null" is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

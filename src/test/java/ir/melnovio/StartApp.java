package ir.melnovio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's example (README, stubs/start.sh): the app started as a device starts it, from
 * its launcher intent, against prosody and the replacement server. Each screen it reaches is printed
 * with its texts and saved as a PNG under target/screens. With -Dphone=..., that user logged in
 * before.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        if (System.getProperty("phone") != null) {
            loggedIn(System.getProperty("phone"), "محمدی");
        }
        device.launch();
        Class<?> shown = null;
        for (int step = 0; step < 30; step++) {
            device.run(0.5);
            if (device.current().getClass() != shown) {
                shown = device.current().getClass();
                show(device.opened.size() + "-" + shown.getSimpleName());
            }
        }
        server.stop();
    }

    private void show(String name) throws Exception {
        View screen = device.current().getWindow().getDecorView();
        device.until(() -> screen.getWidth() > 0, 1);  // its first frame lays a new screen out
        System.out.println("== " + name + "\n" + device.texts());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

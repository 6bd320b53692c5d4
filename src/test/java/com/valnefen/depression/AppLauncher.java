package com.valnefen.depression;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does: the manifest's launcher activity (Robolectric creates YApp from
 * the manifest), with the server stand-in running in this process. Then it runs the steps given in the
 * system property "steps" (separated by ';') and prints what the screen shows after each one:
 * wait SECONDS | click ID | type ID TEXT | back | open ACTIVITY QUERY | shot FILE.png
 * Run it with ./start (see README). Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        TestServer.start();
        Host host = new Host().launch("MainActivity").settle(1);
        System.out.print("== start: " + host.screen());
        for (String step : System.getProperty("steps", "wait 4").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String[] w = step.split("\\s+", 3);
            ShadowToast.reset();
            switch (w[0]) {
                case "wait": host.settle(Double.parseDouble(w[1])); break;
                case "click": host.click(w[1]); break;
                case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "back": host.back(); break;
                case "open": host.open(w[1], w.length > 2 ? w[2].replace("\"", "") : "").settle(1); break;
                case "shot": shot(host.root(), w[1]); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.print("== after '" + step + "': " + host.screen());
        }
    }

    private static void shot(View v, String file) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

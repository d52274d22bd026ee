/*
 * Starts the app here, where Robolectric is its host: the web service stand-in on a free port of
 * 127.0.0.1, then the launcher activity (Login) pointed at it, and saves a picture of the screen
 * as target/login-screen.png. Run: mvn -q test -Dtest=StartApp
 */
package com.brilezo.stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brilezo.Login;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubService service = new StubService(StubService.seed(), 0);
        System.setProperty("brilezo.weburl", service.url());
        try {
            Activity login = Robolectric.buildActivity(Login.class).setup().get();
            View screen = login.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/login-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Login screen, served by " + service.url() + ": " + file);
        } finally {
            service.stop();
        }
    }
}

package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.launch;
import static com.dorvario.espotoquiz.AppTestSupport.nextStartedActivity;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.startApp;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import quizserver.QuizServer;

/**
 * The host's part of the README's start command (not a test): under Robolectric, with the real
 * application and the server stand-in, it launches the launcher screen, accepts the privacy
 * policy, follows the screens the app starts until none follows, then prints the last screen's
 * visible text and writes it as target/start-screen.png. Nothing of the app is replaced.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        QuizServer server = QuizServer.start();
        try {
            Intent next = startApp();
            Activity screen = null;
            // startApp returns an intent or throws, so this loop runs at least once and screen is
            // never null below.
            while (next != null) {
                screen = launch(next).get();
                // Each run step moves the main looper 50 ms, so 3000 is 60 steps: 3 s of looper
                // time for timers and worker threads to start the next screen.
                run(3000);
                next = nextStartedActivity();
            }
            View window = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + visibleText(window));

            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // The path is relative to the working directory; without a target directory there,
            // opening the file throws.
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the file.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            // Stops the server even when a screen or the screenshot fails.
            server.stop();
        }
    }
}

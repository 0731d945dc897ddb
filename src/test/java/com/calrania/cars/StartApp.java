/*
 * Starts the app with Robolectric as the Android host, then prints each shown text of the menu. It
 * then calls MainView's renderer callbacks directly, standing in for the GL thread. After creating
 * the surface and sizing it to 1920x1080, it draws 121 frames. Before each next frame it advances
 * the main looper's clock by 20 ms, so about 2.4 s of animation pass. Every 20th frame it prints
 * the private menuCar texture's position and size. Finally it pauses the view.
 */
package com.calrania.cars;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.view.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start here, with Robolectric as the host: launches MainActivity as Android would,
 * plays the GL thread's part for MainView, and prints what the menu shows.
 * Run: mvn -B clean test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, as a launch on a device
        // would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainView mainView = activity.findViewById(R.id.main_view);
        System.out.println("Menu:");
        // Walks the whole window from the decor view, so texts from any part of the layout are
        // printed.
        printTexts(activity.getWindow().getDecorView());

        // The renderer callbacks take a null GL object and config, so only code paths that ignore
        // those arguments can run here.
        mainView.onSurfaceCreated(null, null);
        // The surface size given here is what every later position is laid out against.
        mainView.onSurfaceChanged(null, 1920, 1080);
        // Frames 0 to 120 inclusive: 121 draws, with the car printed at frames 0, 20, 40, 60, 80,
        // 100 and 120, seven lines in all.
        for (int frame = 0; frame <= 120; frame++) {
            mainView.onDrawFrame(null);
            if (frame % 20 == 0) {
                // menuCar is private, so it is read by name through reflection.
                Texture car = getField(mainView, "menuCar");
                System.out.printf("frame %3d: menu car at x=%.1f y=%.1f, size %.0fx%.0f on 1920x1080%n", frame,
                        car.getPosition().getX(), car.getPosition().getY(),
                        car.getTextureSize().getWidth(), car.getTextureSize().getHeight());
            }
            // Advancing the paused main looper also advances the clock Android code reads, so
            // time-based motion between draws sees 20 ms per frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Ends the run the way the activity's pause would reach the view.
        mainView.onPause();
    }

    /**
     * Depth-first walk: a TextView is printed only when it and all its ancestors are visible
     * (isShown). Any ViewGroup is descended child by child in layout order, and other views are
     * ignored.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.calrania.cars.survivalgame;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.os.Looper;

import com.calrania.cars.R;
import com.calrania.cars.Taps;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.activity.SurvivalGameActivity;
import com.calrania.cars.activity.UnlockItemGameActivity;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.util.ScreenOrientation;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/** Plays the survival screen as a person and the GL thread would, for the survival tests. */
final class SurvivalPlay {

    private SurvivalPlay() {}

    /** Menu, survival, start: the game screen as the app opens it. */
    static ActivityController<SurvivalGameActivity> open(MainActivity main) {
        main.findViewById(R.id.survival_game).performClick();
        Intent unlockIntent = shadowOf(main).getNextStartedActivity();
        UnlockItemGameActivity unlock = started(Robolectric.buildActivity(UnlockItemGameActivity.class, unlockIntent)).get();
        unlock.findViewById(R.id.start_game).performClick();
        Intent gameIntent = shadowOf(unlock).getNextStartedActivity();
        return started(Robolectric.buildActivity(SurvivalGameActivity.class, gameIntent));
    }

    /** A screen started in portrait asks for the orientation first and is created again in it. */
    private static <T extends android.app.Activity> ActivityController<T> started(ActivityController<T> controller) {
        controller.setup();
        if (ScreenOrientation.getInstance().getOrientation() == 15) {
            controller.recreate();
        }
        return controller;
    }

    static GameViewSurvival view(SurvivalGameActivity activity) {
        return activity.findViewById(R.id.view_survival_game);
    }

    /** The GL thread's part: a new surface of the given size. */
    static void surface(GameViewSurvival view, int width, int height) {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, width, height);
    }

    /** Frames 20 ms apart, with the main looper following the clock. */
    static void frames(GameViewSurvival view, int count) {
        for (int i = 0; i < count; i++) {
            view.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void tap(GameViewSurvival view, Texture car) {
        Taps.tap(view, car);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean onScreen(GameViewSurvival view, Texture car) {
        float x = car.getPosition().getX();
        return x >= 0 && x + car.getTextureSize().getWidth() <= view.getSurfaceSize().getWidth();
    }

    /** Plays frames until two cars of one picture (same) or of two pictures are wholly on the screen. */
    static Texture[] cars(GameViewSurvival view, boolean same) {
        while (true) {
            for (Texture a : cars(view).values()) {
                for (Texture b : cars(view).values()) {
                    if (a != b && a.getTextureId().equals(b.getTextureId()) == same
                            && onScreen(view, a) && onScreen(view, b)) {
                        return new Texture[]{a, b};
                    }
                }
            }
            frames(view, 1);
        }
    }

    static void removeOnePair(GameViewSurvival view) {
        Texture[] pair = cars(view, true);
        tap(view, pair[0]);
        tap(view, pair[1]);
    }

    @SuppressWarnings("unchecked")
    static Map<ObjectID, Texture> cars(GameViewSurvival view) {
        return (Map<ObjectID, Texture>) getField(view, "textureMap");
    }
}

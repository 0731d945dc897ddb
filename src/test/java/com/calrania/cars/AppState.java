package com.calrania.cars;

import static org.robolectric.util.ReflectionHelpers.setStaticField;

import com.calrania.cars.activity.ClassicalGameActivity;
import com.calrania.cars.activity.SurvivalGameActivity;
import com.calrania.cars.classicalgame.ResourceTexturesClassical;
import com.calrania.cars.classicalgame.UnlockItemGameClassicalList;
import com.calrania.cars.database.Database;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.survivalgame.ResourceTexturesSurvival;
import com.calrania.cars.survivalgame.UnlockItemGameSurvivalList;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.util.TextureCache;

/**
 * Robolectric keeps a class's statics from one test to the next, while each test gets a new
 * Application and a fresh data folder. A process ends with them on a device, so every test class
 * calls reset() in its @After: the next test's Application then creates them anew.
 */
public final class AppState {

    private AppState() {}

    public static void reset() {
        setStaticField(Database.class, "object", null);
        setStaticField(SoundManager.class, "object", null);
        setStaticField(ScreenOrientation.class, "object", null);
        setStaticField(UnlockItemGameClassicalList.class, "object", null);
        setStaticField(UnlockItemGameSurvivalList.class, "object", null);
        setStaticField(ResourceTexturesClassical.class, "textureResource", null);
        setStaticField(ResourceTexturesSurvival.class, "textureResource", null);
        setStaticField(ClassicalGameActivity.class, "counterShowAdFailed", (short) 0);
        setStaticField(SurvivalGameActivity.class, "counterShowAdFailed", (short) 0);
        TextureCache.reset();
    }

}

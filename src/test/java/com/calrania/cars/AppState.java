package com.calrania.cars;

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

import java.lang.reflect.Field;

/**
 * Robolectric keeps a class's statics from one test to the next, while each test gets a new
 * Application and a fresh data folder. A process ends with them on a device, so every test class
 * calls reset() in its @After: the next test's Application then creates them anew.
 */
public final class AppState {

    private AppState() {}

    public static void reset() throws Exception {
        clear(Database.class, "object");
        clear(SoundManager.class, "object");
        clear(ScreenOrientation.class, "object");
        clear(UnlockItemGameClassicalList.class, "object");
        clear(UnlockItemGameSurvivalList.class, "object");
        clear(ResourceTexturesClassical.class, "textureResource");
        clear(ResourceTexturesSurvival.class, "textureResource");
        clear(ClassicalGameActivity.class, "counterShowAdFailed");
        clear(SurvivalGameActivity.class, "counterShowAdFailed");
        TextureCache.reset();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, field.getType() == short.class ? (Object) (short) 0 : null);
    }
}

/*
 * Creates the app-wide singletons once, when the process starts and before any activity runs: the
 * database, screen orientation, the unlock lists and texture sets of both game modes, and the
 * sound manager.
 */
package com.calrania.cars;

import android.content.Context;

import com.calrania.cars.classicalgame.ResourceTexturesClassical;
import com.calrania.cars.classicalgame.UnlockItemGameClassicalList;
import com.calrania.cars.database.Database;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.survivalgame.ResourceTexturesSurvival;
import com.calrania.cars.survivalgame.UnlockItemGameSurvivalList;
import com.calrania.cars.util.ScreenOrientation;

public class Application extends android.app.Application {

    public Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        initSingletons(getBaseContext());
        context = getApplicationContext();
    }

    /**
     * Only Database and SoundManager take the base context; the other singletons are created
     * without one.
     */
    private void initSingletons(Context baseContext) {
        Database.createInstance(baseContext);
        ScreenOrientation.createInstance();
        UnlockItemGameClassicalList.createInstance();
        UnlockItemGameSurvivalList.createInstance();
        ResourceTexturesClassical.createInstance();
        ResourceTexturesSurvival.createInstance();

        SoundManager.createInstance(baseContext);
    }
}

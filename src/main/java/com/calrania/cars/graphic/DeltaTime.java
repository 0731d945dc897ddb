/*
 * Measures the milliseconds between successive update calls using the uptime clock. The first call
 * only records the time and reports 0, and get returns the value from the latest update.
 */
package com.calrania.cars.graphic;

import android.os.SystemClock;

public class DeltaTime {

    private long previousTime;
    private int deltaTime;


    public void update(){
        if(previousTime == 0){
            previousTime = SystemClock.uptimeMillis();
            deltaTime = 0;
            return;
        }

        long time = SystemClock.uptimeMillis();
        deltaTime = (int)(time - previousTime);
        previousTime = time;
    }

    public int get(){
       return deltaTime;
    }
}

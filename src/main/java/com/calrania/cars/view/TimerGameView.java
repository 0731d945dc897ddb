/*
 * Turns the progress bar into a game timer in milliseconds that counts down or up. start launches
 * a TimeUpdate thread that posts a tick every 40 ms through a Handler; each tick runs on that
 * Handler's thread, changes progressValue by 40, or adds 80 while bonus time from addMilliseconds
 * remains, and redraws through setValue. A GameTimeListener hears each whole second, and reaching
 * 0 stops the worker.
 */
package com.calrania.cars.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;

import com.calrania.cars.R;

public class TimerGameView extends SimpleProgressBar {

    private TypeTimer typeTimer;
    private GameTimeListener listener = null;

    private TimeUpdate timeUpdate = new TimeUpdate();
    /**
     * Created on the constructing thread, so ticks run on its looper, normally the UI thread,
     * where setValue may redraw.
     */
    private Handler handler = new Handler();

    private int addMilliseconds;
    private Shader shader;


    public enum TypeTimer{
        NOME,
        SUMMARIZE,
        SUBTRACT
    }

    public TimerGameView(Context context) {
        super(context);
    }

    public TimerGameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimerGameView, 0, 0);
        try {
            // The attribute is an index into TypeTimer; the default 1 is SUMMARIZE. The
            // one-argument constructor leaves the type null, which counts up like SUMMARIZE.
            typeTimer = TypeTimer.values()[a.getInt(R.styleable.TimerGameView_timerType, 1)];
        } finally {
            a.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Built once from the width at first draw. Counting down, the fill runs red to yellow to
        // green; counting up, the colours are reversed. With NOME or no type the shader stays null
        // and the fill uses progressColor.
        if(shader == null){
            if(typeTimer == TypeTimer.SUBTRACT){
                shader = new LinearGradient(0, 0, getWidth(), 0,
                        new int[]{Color.RED, Color.YELLOW, Color.GREEN},
                        null, Shader.TileMode.CLAMP);
            }else if(typeTimer == TypeTimer.SUMMARIZE){
                shader = new LinearGradient(0, 0, getWidth(), 0,
                        new int[]{Color.GREEN, Color.YELLOW, Color.RED},
                        null, Shader.TileMode.CLAMP);
            }
            paintRect.setShader(shader);
        }

        super.draw(canvas);
    }

    public void setListener(GameTimeListener listener) {
        this.listener = listener;
    }

    public void start(int milliseconds){
        if(!timeUpdate.run) {
            // Not clamped here; the first tick's setValue limits it to progressValueMax.
            progressValue = milliseconds;
            // A new worker, so a stopped one still asleep ends instead of running on.
            timeUpdate = new TimeUpdate();
            timeUpdate.run = true;
            new Thread(timeUpdate).start();
        }
    }

    /**
     * Pending bonus, paid out 80 ms per tick: adding 200 takes three ticks, 240 in all, and leaves
     * the balance at -40 for later additions to offset.
     */
    public void addMilliseconds(int milliseconds){
        addMilliseconds += milliseconds;
    }

    public int getTimeInMillis(){
        return progressValue;
    }

    public void stop(){
        timeUpdate.run = false;
    }

    private class TimeUpdate implements Runnable{
        volatile boolean run;
        int delay = 40;

        @Override
        public void run() {
            while (run){
                handler.post(runnable);
                sleep(delay);
            }
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ticks already posted can still arrive after stop(), or after a restart.
                if(!run) return; // at the moment of stopping thread

                if(addMilliseconds <= 0) {
                    // SUBTRACT counts down by 40 a tick; any other type counts up, and setValue
                    // then holds the value at progressValueMax while ticks continue.
                    progressValue = (typeTimer == TypeTimer.SUBTRACT) ? progressValue - delay : progressValue + delay;
                    if(progressValue < 0) progressValue = 0;
                }else{
                    progressValue += delay * 2;
                    addMilliseconds -= delay * 2;
                }

                setValue(progressValue);

                // Fires only on exact multiples of 1000; 40 ms steps from a start that is a
                // multiple of 40 hit every second, e.g. 3000 reaches 2000 after 25 ticks.
                if(listener != null && progressValue % 1000 == 0) listener.timeUpdated(progressValue);
                // Reaching 0 ends the worker; a count-up started above 0 never gets there, so stop
                // has to end it.
                if(progressValue == 0) timeUpdate.run = false;
            }
        };

        void sleep(int delay){
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public interface GameTimeListener {
        void timeUpdated(int milliseconds);
    }
}

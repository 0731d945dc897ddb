/*
 * Abstract GLSurfaceView that acts as its own renderer and draws a frame only when asked. A touch
 * becomes a click: the press position and time are kept and passed to the subclass's
 * handleClickedPosition on release. Objects are queued in waitDrawObjectList, drawn from
 * drawObjectList and dropped through removeDrawObjectList. Fireworks go through a prepare, update,
 * draw and remove cycle. Game events reach the GameViewListener as posts to handler, so listener
 * code runs on the thread that built the view.
 */
package com.calrania.cars.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calrania.cars.draw.DrawBonus;
import com.calrania.cars.draw.DrawFirework;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.DeltaTime;
import com.calrania.cars.graphic.Point;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ClickedPosition;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.util.TextureCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {
    protected Size surfaceSize;
    private final ClickedPosition clickedPosition = new ClickedPosition();
    protected boolean canHandleClickedPosition;
    protected boolean pause;
    /**
     * Copy-on-write lists let other threads add objects while the render thread iterates without a
     * lock.
     */
    protected final CopyOnWriteArrayList<DrawObject> waitDrawObjectList = new CopyOnWriteArrayList<>();
    protected final CopyOnWriteArrayList<DrawObject> drawObjectList = new CopyOnWriteArrayList<>();
    protected Position removedObjectPosition;
    protected final List<DrawObject> removeDrawObjectList = new ArrayList<>();
    protected final ConcurrentHashMap<ObjectID, Texture> textureMap = new ConcurrentHashMap<>();
    protected DeltaTime deltaTime = new DeltaTime();
    private boolean isStartedGame;
    protected Size objectSize;
    private GameViewListener gameViewListener;
    private boolean allPairsFound;
    /**
     * A Handler built with no argument binds to the Looper of the constructing thread; every
     * listener callback below is posted through it.
     */
    protected final Handler handler = new Handler();

    private final CopyOnWriteArrayList<DrawFirework> drawFireworksList = new CopyOnWriteArrayList<>();
    private final List<DrawFirework> removeDrawFirework = new ArrayList<>();
    private long lastTimeFireworkCreated;
    protected boolean isDrawingFirework;


    public GameView(Context context) {
        super(context);
        initialization();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization();
    }

    protected void initialization() {
        // The ES 2.0 version must be set before setRenderer, and setRenderMode only works after
        // it. With RENDERMODE_WHEN_DIRTY, a frame is drawn only on requestRender or a surface
        // change.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public Size getSurfaceSize() {
        return surfaceSize;
    }

    public Size getObjectSize() {
        return objectSize;
    }

    public void addDrawObject(DrawObject drawObject) {
        waitDrawObjectList.add(drawObject);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canHandleClickedPosition) {
            return super.onTouchEvent(event);
        }
        // Returning true for ACTION_DOWN is what makes the following ACTION_UP arrive here. The
        // click carries the press position, not the release position.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickedPosition.setX(event.getX());
            clickedPosition.setY(event.getY());
            clickedPosition.setTime(SystemClock.uptimeMillis());
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            handleClickedPosition(clickedPosition);
        }
        else return super.onTouchEvent(event);
        return true;
    }

    @Override
    public void onResume() {
        pause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // After the GL thread pauses, the texture cache is emptied so textures load again on
        // resume. Both object lists are cleared, so drawing restarts empty.
        super.onPause();
        TextureCache.reset();
        pause = true;
        isStartedGame = false;

        waitDrawObjectList.clear();
        drawObjectList.clear();
    }

    public void setGameViewListener(GameViewListener gameViewListener) {
        this.gameViewListener = gameViewListener;
    }

    public int getDeltaTime() {
        return deltaTime.get();
    }

    public boolean isStartedGame() {
        return isStartedGame;
    }

    public boolean isAllPairsFound() {
        return allPairsFound;
    }

    public void drawBonus(DrawBonus.TypeBonus typeBonus, int resId) {
        // ScreenOrientation.createInstance must already have run. The bonus keeps the orientation
        // that is in effect when it is created.
        short screenOrientation = ScreenOrientation.getInstance().getOrientation();
        addDrawObject(new DrawBonus(typeBonus, resId, screenOrientation));
    }

    public void drawBonus(final DrawBonus.TypeBonus typeBonus, final int resId, int delayTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawBonus(typeBonus, resId);
            }
        }, delayTime);

    }

    public void drawFinishedGameState(boolean enable) {
        isDrawingFirework = enable;
    }

    protected abstract short calculateScore();
    protected void gameStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gameViewListener.startedGame();
            }
        });
        // Set at once on the calling thread, before the posted listener call runs;
        // gameViewListener must be set before any post runs.
        isStartedGame = true;
    }
    protected void clickedObject() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gameViewListener.clickedObject();
            }
        });
    }

    protected void foundPairs(final short score) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gameViewListener.foundPairs(score);
            }
        });
    }

    protected void wrongPairs() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gameViewListener.wrongPairs();
            }
        });
    }

    protected void allPairsFound() {
        // The flags change synchronously, so fireworks can start with the next frame, while the
        // listener hears about it later through the handler.
        isDrawingFirework = true;
        allPairsFound = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                gameViewListener.allPairsFound();
            }
        });
    }

    protected void sleepThread(int timeMs) {
        try {
            // Blocks the calling thread; an interrupt only prints a stack trace and ends the sleep
            // early.
            Thread.sleep(timeMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void createFirework() {
        long currentTime = SystemClock.uptimeMillis();
        //добавляем салют не чаще одного раза в секунду
        if (lastTimeFireworkCreated == 0 || currentTime - lastTimeFireworkCreated > 1000) {
            Random random = new Random();
            // nextFloat is in [0,1), so each coordinate starts in (-0.6, 0.4]. The coin flip
            // negates both together, which gives a point in (-0.6, 0.6) on each axis; for example,
            // 0.1 gives 0.3, or -0.3 when flipped.
            float x = 0.4f - random.nextFloat();
            float y = 0.4f - random.nextFloat();
            if (!random.nextBoolean()) {
                x *= -1;
                y *= -1;
            }
            //случайный тип салюта (от 1 до 3)
            final short[] typesFire = new short[]{1, 2, 3};
            int typeIndex = random.nextInt(typesFire.length);
            drawFireworksList.add(new DrawFirework(typesFire[typeIndex], new Point(x, y, 0f)));
            lastTimeFireworkCreated = currentTime;
        }
    }

    protected void drawFireworks() {
        // A firework is prepared on its first pass. After that it is advanced by the frame's delta
        // time and drawn each frame until it is ready to be destroyed, and removal happens after
        // the loop.
        for (DrawFirework drawFirework: drawFireworksList) {
            if (!drawFirework.isReadyToDraw()) {
                drawFirework.prepareToDraw(this);
            } else {
                if (drawFirework.isReadyToDestroy()) {
                    removeDrawFirework.add(drawFirework);
                }
                else {
                    drawFirework.update(deltaTime.get());
                    drawFirework.draw();
                }
            }
        }
        for (DrawFirework drawFirework: removeDrawFirework) {
            drawFireworksList.remove(drawFirework);
        }
    }

    protected boolean isEmptyFireworkList() {
        return drawFireworksList.isEmpty();
    }

    protected void removeDrawObject() {
        Iterator<DrawObject> iterator = removeDrawObjectList.iterator();
        // Each queued object is removed from drawObjectList and from the queue, so
        // removeDrawObjectList is empty afterwards.
        while (iterator.hasNext()) {
            drawObjectList.remove(iterator.next());
            iterator.remove();
        }
    }

    /**
     * Receives the position and uptime recorded at the press, on the thread that delivers touch
     * events.
     */
    protected abstract void handleClickedPosition(ClickedPosition clickedPosition);

    public interface GameViewListener {
        void startedGame();
        void clickedObject();
        void foundPairs(short score);
        void wrongPairs();
        void allPairsFound();
    }
}

/*
 * Runs the survival game on an OpenGL surface: it sets up blending and shaders, sizes objects from
 * the surface, and each frame prepares new draw objects, drops finished ones and updates and draws
 * the rest. startGame adds the background and a DrawCars that shares textureMap with this view, so
 * taps can find cars. Taps select cars; two selections with the same texture are removed through
 * DrawCars and scored. Events from the draw objects start the game, end it or report a finished
 * brake, and a background thread asks for a render about every 20 ms.
 */
package com.calrania.cars.survivalgame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.draw.DrawScore;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ClickedPosition;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Size;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameViewSurvival extends GameView implements DrawObject.EventDrawListener {

    public static final float roadHeightInPercent = 0.02f;
    private BackgroundSurvival background;
    private SurvivalGameListener gameViewSurvivalListener;
    private DataGameSurvival dataGame;
    private DrawCars drawCars;
    private List<ObjectFound> foundObjectList = new ArrayList<>();
    private GameViewSurvival.RequestRender requestRender;

    public GameViewSurvival(Context context) {
        super(context);
    }

    public GameViewSurvival(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Alpha blending lets fading cars and highlights show what lies behind them.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Resources res = getContext().getResources();
        // Shaders are built here because the GL context exists by the time this callback runs.
        Texture.createTextureShader(res, R.raw.texture_vertex_shader, R.raw.texture_fragment_shader);
        WheelTexture.createWheelShader(res, R.raw.texture_vertex_shader, R.raw.wheel_fragment_shader);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceSize = new Size(width, height);
        // Landscape objects are width / 5.3 wide and 30% of that high, so 1060 px gives 200 x 60;
        // portrait uses width / 3.3, so 1080 px gives about 327 x 98.
        float sideObject = width / 5.3f;
        float maxSideObject = sideObject * 0.3f;
        if (height > width){
            sideObject = width / 3.3f;
            maxSideObject = sideObject * 0.30f;
        }
        objectSize = new Size(sideObject, maxSideObject);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(0,0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        deltaTime.update();
        // While paused the frame is only cleared.
        if (pause)return;
        // Objects added since the last frame join here, before the loop walks the list.
        if (!waitDrawObjectList.isEmpty()) {
            drawObjectList.addAll(waitDrawObjectList);
            waitDrawObjectList.clear();
        }
        for (DrawObject drawObject : drawObjectList) {
            if (!drawObject.isReadyToDraw()) {
                // An object's first frame only prepares it; it is updated and drawn from the next
                // frame on.
                drawObject.prepareToDraw(this);
                continue;
            }
            if (drawObject.isReadyToDestroy()){
                // Finished objects are collected and removed after the loop, not during it.
                removeDrawObjectList.add(drawObject);
                continue;
            }
            drawObject.update(deltaTime.get());
            drawObject.draw();
        }
        removeDrawObject();
        drawFireworks();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (requestRender != null){
            // Ends the render thread loop; the background is dropped so the next startGame builds
            // a new one.
            requestRender.run = false;
        }
        background = null;
    }

    public void startGame(SurvivalGameListener gameListener, DataGameSurvival dataGame) {
        isDrawingFirework = false;
        drawObjectList.clear();
        foundObjectList.clear();
        if (background == null) {
            background = new BackgroundSurvival();
        }
        addDrawObject(background);
        this.dataGame = dataGame;
        canHandleClickedPosition = true;
        gameViewSurvivalListener = gameListener;
        setGameViewListener(gameViewSurvivalListener);
        BackgroundSurvival.ArrowSpeedometerAngle data = getBackgroundData(dataGame.getLevel());
        background.setArrowAngle(data);
        // setGameData runs before the object is queued so that gameData is set when prepareToDraw
        // runs on the rendering thread.
        drawCars = new DrawCars(textureMap, this);
        drawCars.setGameData(dataGame);
        addDrawObject(drawCars);
        startRender();
    }

    public void drawFinishedGameState(boolean victory, int level) {
        super.drawFinishedGameState(victory);
        background = new BackgroundSurvival();
        addDrawObject(background);
        startRender();
    }

    @Override
    public void eventDrawObject(short event) {
        if (event == ConstShort.STARTED_SURVIVAL_GAME) {
            gameStarted();
        }

        if (event == ConstShort.ALL_PAIRS_FOUND) {
            allPairsFound();
        }

        if (event == ConstShort.BRAKE_CARS_END){
            // The brake event is raised inside update on the rendering thread, so the listener
            // call is posted through handler instead.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gameViewSurvivalListener.brakeEnd();
                }
            });
        }
    }

    @Override
    public void eventDrawObject(DrawObject.EventDraw event) {

    }

    public void activateBrakeCars() {
        drawCars.activateBrakeCars();
    }

    public void activateBrakeCars(short timeForSlowDown, short timeForAccelerate) {
        drawCars.activateBrakeCars(timeForSlowDown, timeForAccelerate);
    }

    @Override
    protected void handleClickedPosition(ClickedPosition position) {
        boolean clickedEmptyPlace = true;
        // Every car under the tap toggles: unselected ones are highlighted and added, selected
        // ones lose their highlight and are taken out.
        for (ObjectID keyId : textureMap.keySet()) {
            Texture texture = textureMap.get(keyId);
            if (texture == null) continue;
            if (!texture.isPreparedToRemove() && texture.textureClicked(position)) {
                ObjectFound objectFound = new ObjectFound(keyId , texture.getTextureId());
                if (!foundObjectList.contains(objectFound)) {
                    foundObjectList.add(objectFound);
                    drawCars.selectBackground(keyId, Color.rgb(0, 168, 255), 0.3f);
                } else {
                    drawCars.removeSelectBackground(keyId);
                    foundObjectList.remove(objectFound);
                }
                clickedObject();
                clickedEmptyPlace = false;
            }
        }
        checkPairs();
        // A tap that hits no car while something is selected clears the oldest selection.
        if (clickedEmptyPlace && !foundObjectList.isEmpty()) {
            ObjectFound remove = foundObjectList.remove(0);
            drawCars.removeSelectBackground(remove.objectId);
        }

    }

    @Override
    protected short calculateScore() {
        // Levels 10 to 15 score 2 per pair, levels above 15 score 3, lower levels 1.
        if (dataGame.getLevel() >= 10 && dataGame.getLevel() <= 15){
            return 2;
        }else
            if (dataGame.getLevel() > 15){
                return 3;
            }
        return 1;
    }

    private BackgroundSurvival.ArrowSpeedometerAngle getBackgroundData(int level) {
        BackgroundSurvival.ArrowSpeedometerAngle data;
        // Levels 0 to 18 each have their own angle, rising from -80 to 61; any other level,
        // negative ones included, gets 70.
        switch (level){
            case 0:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-80);
                break;
            case 1:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-72.5f);
                break;
            case 2:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-65f);
                break;
            case 3:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-58.7f);
                break;
            case 4:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-52);
                break;
            case 5:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-45);
                break;
            case 6:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-37);
                break;
            case 7:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-28.5f);
                break;
            case 8:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-20);
                break;
            case 9:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-12);
                break;
            case 10:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(-3);
                break;
            case 11:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(5);
                break;
            case 12:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(14);
                break;
            case 13:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(23);
                break;
            case 14:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(31);
                break;
            case 15:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(38.5f);
                break;
            case 16:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(47);
                break;
            case 17:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(54);
                break;
            case 18:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(61);
                break;
            default:
                data = new BackgroundSurvival.ArrowSpeedometerAngle(70);
                break;
        }
        return data;
    }

    private void checkPairs() {
        // Acts only when exactly two cars are selected.
        if (foundObjectList.size() != 2) return;
        ObjectFound firstObject = foundObjectList.remove(0);
        ObjectFound secondObject = foundObjectList.remove(0);
        drawCars.removeSelectBackground(firstObject.objectId);
        if (firstObject.textureId.equals(secondObject.textureId)) {
            // The position is read before removeTexture takes the car out of textureMap, after
            // which the lookup would give null.
            removedObjectPosition = textureMap.get(secondObject.objectId).getPosition();
            drawCars.removeSelectBackground(secondObject.objectId);
            drawCars.removeTexture(firstObject.objectId, secondObject.objectId);
            short score = calculateScore();
            foundPairs(score);
            addDrawObject(new DrawScore(removedObjectPosition, score));
        } else {
            // On a mismatch the newer selection stays selected alone, so tapping red then blue
            // leaves blue selected.
            foundObjectList.add(secondObject);
        }
    }

    private void startRender() {
        // A new thread starts only when none is running; run is set before start so the loop
        // enters at once.
        if (requestRender == null || !requestRender.run) {
            requestRender = new RequestRender();
            requestRender.run = true;
            Thread thread = new Thread(requestRender);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    private class ObjectFound {
        ObjectID objectId;
        ObjectID textureId;

        ObjectFound(ObjectID objectId, ObjectID textureId) {
            this.objectId = objectId;
            this.textureId = textureId;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses only objectId, so contains and remove in the selection list match a
            // car whatever its texture.
            return objectId.equals(((ObjectFound) obj).objectId);
        }
    }

    private class RequestRender implements Runnable {

        final int delay = 20;
        /**
         * Volatile so the loop sees onPause clearing it from another thread.
         */
        volatile boolean run;

        @Override
        public void run() {
            while (run) {
                if (isDrawingFirework){
                    createFirework();
                }
                requestRender();
                int deltaTime = getDeltaTime();
                // Sleeps the rest of the 20 ms period, so a 12 ms delta sleeps 8 ms and a slower
                // one does not sleep.
                if (deltaTime < delay) {
                    sleepThread(delay - deltaTime);
                }
            }
        }
    }

    public interface SurvivalGameListener extends GameViewListener{
        /**
         * Called after a brake has fully ended.
         */
        void brakeEnd();
    }
}

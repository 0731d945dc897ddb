/*
 * A transparent GL surface shows an unlock reveal: a lock image alone for two seconds, then the
 * lock shrinks while the item image grows, with two particle fountains crossing from (1,-1) and
 * (-1,-1). Rendering is on demand, and a background RequestRender thread requests a frame about
 * every 20 ms from onResume until onPause or until the reveal finishes. Tapping the item image
 * once the lock has fully shrunk stops new particles and starts shrinking the item. When that
 * shrink ends, the render loop stops and the listener's drawEnd is posted through a Handler made
 * with the view. GL objects are built in onSurfaceCreated and onSurfaceChanged, so the item image
 * resource must be set before the surface is sized.
 */
package com.calrania.cars.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.calrania.cars.R;
import com.calrania.cars.graphic.DeltaTime;
import com.calrania.cars.graphic.Point;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.graphic.Vector;
import com.calrania.cars.graphic.VertexArray;
import com.calrania.cars.model.ClickedPosition;
import com.calrania.cars.model.Size;
import com.calrania.cars.model.UpdateValue;
import com.calrania.cars.shader.ParticleShader;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.util.GLHelper;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UnlockedItemAnimationView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * The running frame-request loop; null while paused.
     */
    private RequestRender requestRender;
    private UnlockItemGameViewListener unlockItemGameViewListener;
    private Size surfaceSize;
    /**
     * Identity matrix passed to the particle shader as its matrix uniform.
     */
    private float[] matrix = new float[16];
    /**
     * Uptime at surface creation; the two-second lock phase and every particle time count from it.
     */
    private long globalTime;
    private ParticleShader shader;
    private ParticleShooter shooterLeft;
    private ParticleShooter shooterRight;
    private DrawUnlockItemGame drawUnlockItemGame;
    private DeltaTime deltaTime = new DeltaTime();
    private int unlockItemGameImageResId = R.drawable.car_front_1;
    private ClickedPosition clickedPosition = new ClickedPosition();
    /**
     * Set by the first accepted tap; later touches go to default handling.
     */
    private boolean clickedUnlockItemGame;
    private Handler handler = new Handler();
    /**
     * Cleared after the tap: existing particles keep drawing, but no new ones are emitted.
     */
    private boolean addNewParticle = true;

    public UnlockedItemAnimationView(Context context) {
        super(context);
        initialization();
    }

    public UnlockedItemAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization();
    }

    public interface UnlockItemGameViewListener{
        void drawEnd();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if(clickedUnlockItemGame)return super.onTouchEvent(event);
        // Returning true for the down event is what makes the view receive the matching ACTION_UP.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            clickedPosition.setX(event.getX());
            clickedPosition.setY(event.getY());
            SoundManager.playClick();
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // Hit-testing uses the ACTION_DOWN position, not the release point. Before the surface
            // is sized there is nothing to hit.
            if(drawUnlockItemGame != null && drawUnlockItemGame.clickedUnlockItemGameTexture(clickedPosition)) {
                addNewParticle = false;
                // The render thread picks up the replaced update value on its next frame.
                drawUnlockItemGame.drawEnd();
                clickedUnlockItemGame = true;
            }
        }else return super.onTouchEvent(event);
        return true;
    }

    /**
     * Holds a ring buffer of particles, each 11 floats: position 3, color 3, direction 3, start
     * time 1, point size 1. New particles take the next slot and overwrite the oldest once
     * maxParticleCount is reached. The CPU never moves them and stores only start data.
     */
    private class ParticleShooter{
        private float[] rotationMatrix = new float [16];
        private float[] directionVector = new float[4];
        private float[] resultVector = new float[4];
        private final int[] particleSize = {5, 6, 7, 8, 9, 10};
        private final Random random = new Random();

        private static final int POSITION_COMPONENT_COUNT = 3;
        private static final int COLOR_COMPONENT_COUNT = 3;
        private static final int VECTOR_COMPONENT_COUNT = 3;
        private static final int PARTICLE_START_TIME_COMPONENT_COUNT = 1;
        private static final int POINT_SIZE_COMPONENT_COUNT = 1;

        private static final int TOTAL_COMPONENT_COUNT =
                POSITION_COMPONENT_COUNT
                + COLOR_COMPONENT_COUNT
                + VECTOR_COMPONENT_COUNT + PARTICLE_START_TIME_COMPONENT_COUNT + POINT_SIZE_COMPONENT_COUNT;

        /**
         * 11 floats times 4 bytes gives 44 bytes per particle.
         */
        private static final int STRIDE = TOTAL_COMPONENT_COUNT * Float.BYTES;
        private final VertexArray vertexArray;
        private final float[] particles;
        private final int maxParticleCount;
        private final float angle = 15f;
        private final float speed = 1;
        private int currentParticleCount;
        private int nextParticle;

        private Point startPoint;
        private Vector vector;

        ParticleShooter(int particleCount, Point startPoint, Vector vector){
            maxParticleCount = particleCount;
            this.startPoint = startPoint;
            this.vector = vector;
            particles = new float[maxParticleCount * TOTAL_COMPONENT_COUNT];
            vertexArray = new VertexArray(particles);
        }

        void addParticle(int count, float currentTime){
            directionVector[0] = vector.getX();
            directionVector[1] = vector.getY();
            directionVector[2] = vector.getZ();

            // Each axis gets a random angle of (nextFloat - 0.5) * 15, which lies in [-7.5, 7.5)
            // degrees around the base direction.
            Matrix.setRotateEulerM(rotationMatrix, 0, (random.nextFloat() - 0.5f) * angle, (random.nextFloat() - 0.5f) * angle, (random.nextFloat() - 0.5f) * angle);
            Matrix.multiplyMV(resultVector, 0, rotationMatrix, 0, directionVector, 0);

            // The speed factor lies in [1, 2).
            float speedFactor = (random.nextFloat() * speed) + 1;
            final Vector newVector = new Vector(resultVector[0] * speedFactor, resultVector[1] * speedFactor, resultVector[2] * speedFactor);
            // Particles from one call share a direction and speed; only color and size differ.
            for(int i = 0; i < count ; i++) {
                final int currentOffset = nextParticle * TOTAL_COMPONENT_COUNT;
                nextParticle++;
                // The count rises to the maximum and stays there, so draw covers every filled
                // slot.
                if (currentParticleCount < maxParticleCount) {
                    currentParticleCount++;
                }
                if (nextParticle == maxParticleCount) nextParticle = 0;

                particles[currentOffset] = startPoint.getX();
                particles[currentOffset + 1] = startPoint.getY();
                particles[currentOffset + 2] = startPoint.getZ();
                // nextInt(255) yields 0 to 254, so each channel ranges from 0 to 254/255.
                particles[currentOffset + 3] = random.nextInt(255) / 255.0f;
                particles[currentOffset + 4] = random.nextInt(255) / 255.0f;
                particles[currentOffset + 5] = random.nextInt(255) / 255.0f;
                particles[currentOffset + 6] = newVector.getX();
                particles[currentOffset + 7] = newVector.getY();
                // The z direction is stored as 0 whatever the rotated vector holds.
                particles[currentOffset + 8] = 0f;
                particles[currentOffset + 9] = currentTime;
                particles[currentOffset + 10] = particleSize[random.nextInt(particleSize.length)];
                // Uploads only the 11 floats just written.
                vertexArray.updateBuffer(particles, currentOffset, TOTAL_COMPONENT_COUNT);
            }
        }

        /**
         * Points each attribute at its float offset inside the 44-byte stride: 0, 3, 6, 9 and 10.
         */
        void enableData(){
            vertexArray.setVertexAttribPointer(0, shader.getPositionAttributeLocation(), POSITION_COMPONENT_COUNT, STRIDE);
            vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT, shader.getColorAttributeLocation(), COLOR_COMPONENT_COUNT, STRIDE);
            vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT, shader.getDirectionVectorAttributeLocation(), VECTOR_COMPONENT_COUNT, STRIDE);
            vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + VECTOR_COMPONENT_COUNT, shader.getParticleStartTimeAttributeLocation(), PARTICLE_START_TIME_COMPONENT_COUNT, STRIDE);
            vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + VECTOR_COMPONENT_COUNT + PARTICLE_START_TIME_COMPONENT_COUNT, shader.getPointSizeAttributeLocation(), POINT_SIZE_COMPONENT_COUNT, STRIDE);
        }

        void draw(){
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, currentParticleCount);
        }
    }

    /**
     * Requests a GLES 2 context with 8-bit RGBA, 16-bit depth and an RGBA_8888 surface placed on
     * top, so the transparent clear shows the window beneath.
     */
    private void initialization(){
        setEGLContextClientVersion(2);
        setZOrderOnTop(true);
        setEGLConfigChooser(8,8,8,8,16, 0);

        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, which only the RequestRender thread
        // does.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setUnlockItemGameViewListener(UnlockItemGameViewListener unlockItemGameViewListener){
        this.unlockItemGameViewListener = unlockItemGameViewListener;
    }

    public void setUnlockItemGameImageResId(int unlockItemGameImageResId) {
        this.unlockItemGameImageResId = unlockItemGameImageResId;
    }

    @Override public void onResume() {
        // Each resume starts a fresh render thread, and onPause stops it through the run flag. It
        // is set before the GL thread resumes, since that thread's first frame reads it.
        requestRender = new RequestRender();
        super.onResume();
        new Thread(requestRender).start();
    }

    @Override public void onPause() {
        // The GL thread is paused first; then the flag ends the loop after its current pass.
        super.onPause();
        requestRender.run = false;
        requestRender = null;
    }

    private class RequestRender implements Runnable{
        /**
         * Volatile because the UI and GL threads write it while the loop thread reads it.
         */
        private volatile boolean run = true;

        @Override public void run() {
            // The loop ends when onPause clears run, or when draw clears it after the item
            // finishes shrinking.
            while (run){
                requestRender();
                final int delta = deltaTime.get();
                // The thread sleeps for the remainder of a 20 ms frame; a delta of 8 gives a
                // 12 ms sleep.
                if(delta < 20)sleepThread(20 - delta);
            }
        }

        private void sleepThread(int m){
            try {
                Thread.sleep(m);
            } catch (InterruptedException e) {
                // An interrupt only shortens this sleep, and the loop goes on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the GL thread for each new context, so globalTime restarts the lock phase and the
     * particle clock.
     */
    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        shader = new ParticleShader();
        shader.createProgram(getResources(), R.raw.particle_vertex_shader, R.raw.particle_fragment_shader);
        globalTime = SystemClock.uptimeMillis();
        Matrix.setIdentityM(matrix, 0);
        // Each shooter has 10000 slots. The left one starts at x = 1 aiming up-left (-0.4, 1), the
        // right one at x = -1 aiming up-right, so the streams cross.
        shooterLeft = new ParticleShooter(10000,
                new Point(1f, -1f, 0f),
                new Vector(-0.4f, 1f, 0f));
        shooterRight = new ParticleShooter(10000,
                new Point(-1f, -1f, 0f),
                new Vector(0.4f, 1f, 0f));
        // Sets up the texture shader before onSurfaceChanged creates the Texture objects.
        Texture.createTextureShader(getResources(), R.raw.texture_vertex_shader, R.raw.wheel_fragment_shader);
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceSize = new Size(width, height);
        // Rebuilt on every size change with the new size, which reloads both textures, restarts
        // their scaling and reads the current item resource.
        drawUnlockItemGame = new DrawUnlockItemGame();
    }

    /**
     * Depends on onSurfaceChanged having created drawUnlockItemGame before the first frame.
     */
    @Override public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawUnlockItemGame.draw();
        drawParticle();
    }

    private class DrawUnlockItemGame{
        private final Texture unlockItemGameTexture;
        private final Texture lockTexture;
        /**
         * Concurrent because drawEnd replaces an entry from the UI thread while draw iterates on
         * the GL thread.
         */
        private final ConcurrentHashMap<Texture, UpdateValue> map = new ConcurrentHashMap<>();

        DrawUnlockItemGame(){
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The item is 90 by 63 dp in pixels; the lock is 1.5 times that, 135 by 94.5 dp.
            final float imageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0f, metrics);
            final float imageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63.0f, metrics);
            final Size unlockItemSize = new Size(imageWidth, imageHeight);
            final Size biggerSize = new Size(unlockItemSize.getWidth() * 1.5f, unlockItemSize.getHeight() * 1.5f);

            int lockImageId = GLHelper.loadTexture(getResources(), R.drawable.lock);
            lockTexture = new Texture(lockImageId, surfaceSize, biggerSize);
            // The lock starts at scale 1 in SUBTRACT mode and the item at 0 in SUMMARIZE mode, so
            // the lock shrinks as the item grows.
            final UpdateValue lockTextureUpdateValue = new UpdateValue(UpdateValue.UpdateValueMode.SUBTRACT, 1f, 0f, 0.02f);
            map.put(lockTexture, lockTextureUpdateValue);

            int unlockItemId = GLHelper.loadTexture(getResources(), unlockItemGameImageResId);
            unlockItemGameTexture = new Texture(unlockItemId, surfaceSize, unlockItemSize);
            final UpdateValue unlockItemGameUpdateValue = new UpdateValue(UpdateValue.UpdateValueMode.SUMMARIZE, 0f, 1f, 0.02f);
            map.put(unlockItemGameTexture, unlockItemGameUpdateValue);
        }

        void draw(){
            // Once the loop is stopped, the images are no longer drawn; particles still are.
            if(!requestRender.run)return;

            // For the first 2000 ms after surface creation only the lock is drawn, at its
            // unchanged size.
            if(globalTime + 2000 > SystemClock.uptimeMillis()){
                lockTexture.draw();
                return;
            }

            for(Texture texture : map.keySet()){
                final UpdateValue updateValue = map.get(texture);
                // A finished value keeps its last scale, and the texture is still drawn each
                // frame.
                if(!updateValue.isEnd()) {
                    updateValue.update();
                    texture.scale(updateValue.getCurrentValue());
                }
                texture.draw();
            }

            if(!clickedUnlockItemGame)return;
            final UpdateValue updateValue = map.get(unlockItemGameTexture);
            // Only drawEnd switches the item to SUBTRACT; before the tap the item is growing.
            if(updateValue.getMode() != UpdateValue.UpdateValueMode.SUBTRACT)return;

            if(updateValue.isEnd()){
                // No more frames are requested, and drawEnd runs on the Handler's thread rather
                // than the GL thread.
                requestRender.run = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        unlockItemGameViewListener.drawEnd();
                    }
                });
            }
        }

        void drawEnd(){
            // Swaps the item's growth for a shrink from full size; once that ends, draw stops the
            // loop.
            map.put(unlockItemGameTexture, new UpdateValue(UpdateValue.UpdateValueMode.SUBTRACT, 1f, 0f, 0.02f));
        }

        boolean clickedUnlockItemGameTexture(ClickedPosition clickedPosition){
            // Taps count only after the lock has fully shrunk.
            if(!map.get(lockTexture).isEnd())return false;
            return unlockItemGameTexture.textureClicked(clickedPosition);
        }
    }

    private void setDrawUnlockItemGame(int unlockItemGameImageResId){
        this.unlockItemGameImageResId = unlockItemGameImageResId;
    }

    private void drawParticle(){
        deltaTime.update();
        // Seconds since surface creation, so 3500 ms gives 3.5. It is sent as the uniform and
        // stored as each new particle's start time.
        final float currentTime = (SystemClock.uptimeMillis() - globalTime) / 1000f;
        shader.useProgram();
        shader.setUniforms(matrix, currentTime);
        // 5 particles per shooter per frame is about 250 per second at 20 ms frames, so the 10000
        // slots fill in about 40 s before the oldest are overwritten.
        if(addNewParticle)shooterLeft.addParticle(5, currentTime);
        shooterLeft.enableData();
        shooterLeft.draw();

        if(addNewParticle)shooterRight.addParticle(5, currentTime);
        shooterRight.enableData();
        shooterRight.draw();
    }

}

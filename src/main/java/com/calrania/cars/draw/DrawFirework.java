/*
 * Launches a fixed number of particle fireworks from one point, adding them one at a time after a
 * random delay. It asks to be destroyed once all of them have been added and the flag checked
 * after the draw loop reports finished. prepareToDraw builds a translated orthographic matrix and
 * the particle shader and launches the first firework. draw renders each firework with its age in
 * seconds and launches the next one when it is due.
 */
package com.calrania.cars.draw;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.calrania.cars.R;
import com.calrania.cars.graphic.ParticleFirework;
import com.calrania.cars.graphic.Point;
import com.calrania.cars.shader.ParticleShader;
import com.calrania.cars.util.GLHelper;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DrawFirework extends DrawObject {

    /**
     * The particle count for each firework is picked at random from these six sizes.
     */
    private static final int[] particleMax = new int[]{8, 12, 16, 20, 24, 28};
    private final short delayAddNewParticleFirework;
    private short countFirework;
    private Point startPoint;
    private float[] matrix = new float[16];
    private List<ParticleFirework> fireworkList = new ArrayList<>();
    private ParticleShader shader;
    private long lastTimeCreateParticleFirework;

    public DrawFirework(short countFirework, Point startPoint) {
        super(null, null, null);

        this.countFirework = countFirework;
        this.startPoint = startPoint;
        // The delay between launches: nextInt(100) yields 0 to 99, so the delay is 200 to 299
        // milliseconds.
        delayAddNewParticleFirework = (short) (new Random().nextInt(100) + 200);
    }

    @Override
    public void draw() {
        shader.useProgram();

        boolean finished = false;
        for (ParticleFirework firework : fireworkList) {
            long time = SystemClock.uptimeMillis() - firework.getMillsTimeCreated();
            // Age in seconds since creation, so a firework created 1500 ms ago gets 1.5.
            float liveTime = time / 1000f;

            shader.setUniforms(matrix, liveTime);

            firework.enableData(shader);
            firework.draw();
            // Each pass overwrites the flag, so after the loop it reflects only the last firework
            // in the list.
            finished = firework.isReadyToDestroy();

        }

        // Another firework is launched only while fewer than countFirework exist and the random
        // delay has passed since the last launch.
        if (countFirework != fireworkList.size() &&
                SystemClock.uptimeMillis() > lastTimeCreateParticleFirework + delayAddNewParticleFirework)
            createFireworkParticle();

        if (fireworkList.size() == countFirework && finished) {
            for (ParticleFirework firework : fireworkList)
                firework.destroy(shader);
            readyToDestroy();
        }
    }

    @Override
    public void update(int deltaTime) {
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);
        Matrix.setIdentityM(matrix, 0);
        GLHelper.setOrthoM(matrix, surfaceSize.getWidth(), surfaceSize.getHeight());
        // The translation moves the origin to startPoint, so particle positions are drawn relative
        // to that point.
        Matrix.translateM(matrix, 0, startPoint.getX(), startPoint.getY(), 0F);
        shader = new ParticleShader();
        shader.createProgram(resources, R.raw.particle_vertex_shader, R.raw.particle_fragment_shader);
        createFireworkParticle();
        readyToDraw();
    }

    private void createFireworkParticle() {
        Random random = new Random();
        int particleCount = particleMax[random.nextInt(particleMax.length)];
        fireworkList.add(new ParticleFirework(particleCount, startPoint));
        lastTimeCreateParticleFirework = SystemClock.uptimeMillis();
    }
}

/*
 * A burst of GL point particles from one origin. The constructor lays out maxParticleCount records
 * of 11 floats each (position, color, direction vector, start time, point size) in one array, and
 * copies each record into the VertexArray. The particles are given evenly spaced directions around
 * a circle. On each frame, enableData recolors every particle at random once colorDelayChange
 * milliseconds have passed and binds the five attributes to the shader, and then draw issues one
 * GL_POINTS call. isReadyToDestroy turns true 8 seconds after creation.
 */
package com.calrania.cars.graphic;

import android.graphics.Color;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import com.calrania.cars.shader.ParticleShader;

import java.util.Random;

public class ParticleFirework {
    private static final int COLOR_COMPONENT_COUNT = 3;
    private static final int POSITION_COMPONENT_COUNT = 3;
    private static final int VECTOR_COMPONENT_COUNT = 3;
    private static final int PARTICLE_START_TIME_COMPONENT_COUNT = 1;
    /**
     * Each particle takes 11 floats: 3 for position, 3 for color, 3 for the vector, 1 for start
     * time, and the trailing 1 for point size.
     */
    private static final int TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT
            + COLOR_COMPONENT_COUNT
            + VECTOR_COMPONENT_COUNT
            + PARTICLE_START_TIME_COMPONENT_COUNT + 1;

    /**
     * The same 11 floats expressed in bytes, because all five attributes are interleaved in one
     * buffer.
     */
    private static final int STRIDE = (POSITION_COMPONENT_COUNT
            + COLOR_COMPONENT_COUNT
            + VECTOR_COMPONENT_COUNT
            + 1
            + PARTICLE_START_TIME_COMPONENT_COUNT) * VertexArray.BYTES_PER_FLOAT;

    /**
     * Each particle is given one of these sizes at random.
     */
    private final static float pointSize[] = {13f, 15f, 17f, 19f,21};
    private final static int POINT_SIZE_COMPONENT_COUNT = 1;


    private final float[] particles;
    private final VertexArray vertexArray;
    private int currentParticleCount;

    private long millsTimeCreated;

    private Random random = new Random();

    private long colorLastTimeChanged;
    private final int colorDelayChange;

    public ParticleFirework(int maxParticleCount, Point point){
        particles = new float[maxParticleCount * TOTAL_COMPONENT_COUNT];
        vertexArray = new VertexArray(particles);

        // Example: 8 particles give 45 degree steps, so the directions are 0, 45, and so on up to
        // 315 degrees, each a unit vector scaled by 0.6.
        float deg = 360f / maxParticleCount, degIndex = 0f;
        for(int i = 0; i < maxParticleCount; ++i){
            // After the loop, currentParticleCount equals maxParticleCount, and it is the vertex
            // count that draw passes to GL.
            int offset = currentParticleCount++ * TOTAL_COMPONENT_COUNT;

            //position
            particles[offset++] = point.getX();
            particles[offset++] = point.getY();
            particles[offset++] = point.getZ();

            //color
            particles[offset++] = random.nextInt(255) / 255f;
            particles[offset++] = random.nextInt(255) / 255f;
            particles[offset++] = random.nextInt(255) / 255f;

            //vector
            particles[offset++] = (float)Math.cos(Math.toRadians(degIndex)) * 0.6f;
            particles[offset++] =  (float)Math.sin(Math.toRadians(degIndex)) * 0.6f;
            particles[offset++] = 0f;

            //time
            particles[offset++] = 0f;

            particles[offset++] = pointSize[random.nextInt(pointSize.length)];

            degIndex += deg;
            // offset now points past this record, so subtracting 11 copies exactly the record just
            // written.
            vertexArray.updateBuffer(particles, offset - TOTAL_COMPONENT_COUNT, TOTAL_COMPONENT_COUNT);
        }

        // A random delay of 0 to 99 milliseconds between color changes, fixed for the life of this
        // firework.
        colorDelayChange =  random.nextInt(100);
        millsTimeCreated = SystemClock.uptimeMillis();
        colorLastTimeChanged = millsTimeCreated;
    }

    public void enableData(ParticleShader shader){

        // Each pass moves i to the color slot of a record and writes three random channels to the
        // buffer only, leaving particles unchanged. It then jumps 8 more to the start of the next
        // record. For a record at 0, it writes 3 to 5 and ends at 11.
        if((SystemClock.uptimeMillis() - colorLastTimeChanged) > colorDelayChange){
            for(int i = 0; i != particles.length;){
                //color r
                i += POSITION_COMPONENT_COUNT;
                vertexArray.updateBuffer(random.nextInt(255) / 255f, i);
                vertexArray.updateBuffer(random.nextInt(255) / 255f, i + 1);
                vertexArray.updateBuffer(random.nextInt(255) / 255f, i + 2);
                i += TOTAL_COMPONENT_COUNT - COLOR_COMPONENT_COUNT;
            }

            colorLastTimeChanged = SystemClock.uptimeMillis();
        }

        // The offsets 0, 3, 6, 9 and 10 follow the record layout. Every pointer uses the same
        // STRIDE, so each vertex reads one record.
        vertexArray.setVertexAttribPointer(0
                , shader.getPositionAttributeLocation()
                , POSITION_COMPONENT_COUNT
                , STRIDE);

        vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT
                , shader.getColorAttributeLocation()
                , COLOR_COMPONENT_COUNT, STRIDE);

        vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT
                , shader.getDirectionVectorAttributeLocation()
                , VECTOR_COMPONENT_COUNT, STRIDE);

        vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + VECTOR_COMPONENT_COUNT
                , shader.getParticleStartTimeAttributeLocation()
                , PARTICLE_START_TIME_COMPONENT_COUNT, STRIDE);

        vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT + VECTOR_COMPONENT_COUNT + PARTICLE_START_TIME_COMPONENT_COUNT
                , shader.getPointSizeAttributeLocation()
                , POINT_SIZE_COMPONENT_COUNT, STRIDE);
    }

    public void draw(){
        // currentParticleCount vertices are drawn, one point per particle.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, currentParticleCount);
        int error = GLES20.glGetError();
        if(error != GLES20.GL_NO_ERROR){
            Log.d("GL_ERROR", String.valueOf(error));
        }
    }

    public void setColor(int color){
        // This overwrites every particle's color in the buffer. The next enableData after
        // colorDelayChange replaces it with random colors again.
        for(int i = POSITION_COMPONENT_COUNT; i < particles.length; i += TOTAL_COMPONENT_COUNT){
            vertexArray.updateBuffer(Color.red(color) / 255f, i);
            vertexArray.updateBuffer(Color.green(color) / 255f, i + 1);
            vertexArray.updateBuffer(Color.blue(color) / 255f, i + 2);
        }
    }

    public boolean isReadyToDestroy(){
        // The lifetime is 8000 milliseconds, measured from the time recorded in the constructor.
        return (SystemClock.uptimeMillis() - millsTimeCreated) > 8000;
    }

    public void destroy(ParticleShader shader){
        // Each pass disables the five attributes at one record's offsets 0, 3, 6, 9 and 10. The
        // loop's ++i then moves from 10 to the start of the next record at 11.
        for(int i = 0; i != particles.length; ++i){
            vertexArray.disableVertexAttribPointer(i, shader.getPositionAttributeLocation(), POSITION_COMPONENT_COUNT, STRIDE);
            i += POSITION_COMPONENT_COUNT;
            vertexArray.disableVertexAttribPointer(i, shader.getColorAttributeLocation(), COLOR_COMPONENT_COUNT, STRIDE);
            i += COLOR_COMPONENT_COUNT;
            vertexArray.disableVertexAttribPointer(i, shader.getDirectionVectorAttributeLocation(), VECTOR_COMPONENT_COUNT, STRIDE);
            i += VECTOR_COMPONENT_COUNT;
            vertexArray.disableVertexAttribPointer(i, shader.getParticleStartTimeAttributeLocation(), PARTICLE_START_TIME_COMPONENT_COUNT, STRIDE);
            i += PARTICLE_START_TIME_COMPONENT_COUNT;
            vertexArray.disableVertexAttribPointer(i, shader.getPointSizeAttributeLocation(), POINT_SIZE_COMPONENT_COUNT, STRIDE);
        }
    }

    public long getMillsTimeCreated(){
        return millsTimeCreated;
    }
}

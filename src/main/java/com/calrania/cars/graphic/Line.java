/*
 * Draws one GL line segment between two points given in surface pixel coordinates. The constructor
 * allocates a native-order direct buffer for three 3-component vertices and fills it through
 * updatePosition. updatePosition stores the pixel points and writes their converted GL coordinates
 * into the buffer. draw uses the static shader made by createLineShader, so that method must run
 * once before any line is drawn.
 */
package com.calrania.cars.graphic;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.shader.SimpleShader;
import com.calrania.cars.util.GLHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Line {

    private final int COORDS_PER_VERTEX = 3;
    /**
     * There is room for three vertices, but only the x and y of the first two are written, so z
     * and the third vertex stay 0. vertexCount is 3, and GL_LINES with an odd count ignores the
     * last vertex, so one segment is drawn.
     */
    private final float VERTEX_COORDINATES[] = new float[3*3];
    private final int vertexCount = VERTEX_COORDINATES.length / COORDS_PER_VERTEX;

    /**
     * RGBA values in the range 0 to 1. setColor changes only red, green and blue, so alpha stays
     * 1.
     */
    private float color[] = {1f, 1f,1f,1f};
    private Position startPosition = new Position();
    private Position endPosition = new Position();

    /**
     * The shader is shared by every Line and stays null until createLineShader runs.
     */
    private static SimpleShader mShader;
    private FloatBuffer vertexBuffer;
    private Size surfaceSize;


    public Line(float startX, float startY, float endX, float endY, Size surfaceSize){

        this.surfaceSize = surfaceSize;

        startPosition.setX(startX);
        startPosition.setY(startY);

        endPosition.setX(endX);
        endPosition.setY(endY);

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(VERTEX_COORDINATES.length * VertexArray.BYTES_PER_FLOAT);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        updatePosition(startX, startY, endX, endY);
    }

    /**
     * The pixel positions are kept for the getters, while the buffer gets the coordinates
     * converted against the surface width and height.
     */
    public void updatePosition(float startX, float startY, float endX, float endY){
        startPosition.setX(startX);
        startPosition.setY(startY);

        endPosition.setX(endX);
        endPosition.setY(endY);

        startX = GLHelper.convertPointX(startX, surfaceSize.getWidth());
        startY = GLHelper.convertPointY(startY, surfaceSize.getHeight());

        endX = GLHelper.convertPointX(endX, surfaceSize.getWidth());
        endY = GLHelper.convertPointY(endY, surfaceSize.getHeight());

        VERTEX_COORDINATES[0] = startX;
        VERTEX_COORDINATES[1] = startY;

        VERTEX_COORDINATES[3] = endX;
        VERTEX_COORDINATES[4] = endY;

        // clear, then put, then position(0) refills the buffer and rewinds it, so GL reads from
        // its first float.
        vertexBuffer.clear();
        vertexBuffer.put(VERTEX_COORDINATES);
        vertexBuffer.position(0);
    }

    public Position getStartPosition(){
        return startPosition;
    }

    public Position getEndPosition(){
        return endPosition;
    }

    public void draw(){
        mShader.useProgram();

        GLES20.glEnableVertexAttribArray(mShader.getPositionAttr());
        GLES20.glVertexAttribPointer(mShader.getPositionAttr(), COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * VertexArray.BYTES_PER_FLOAT, vertexBuffer);

        GLES20.glUniform4fv(mShader.getColorUf(), 1, color, 0);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
        // The attribute is disabled after each draw so it does not stay enabled for later draws
        // that use other buffers.
        GLES20.glDisableVertexAttribArray(mShader.getPositionAttr());

        // Errors are only logged, not thrown, so the frame goes on.
        int error = GLES20.glGetError();
        if(error != GLES20.GL_NO_ERROR){
            Log.d("GL_ERROR", String.valueOf(error));
        }
    }

    /**
     * Each channel is 0 to 255. For example, 255, 128, 0 becomes 1.0, about 0.502, and 0.0.
     */
    public void setColor(int r, int g, int b){
        color[0] = r / 255f;
        color[1] = g / 255f;
        color[2] = b / 255f;
    }


    public static void createLineShader(Resources resources, int vertexID, int fragmentID){
        mShader = new SimpleShader();
        mShader.createProgram(resources, vertexID, fragmentID);
    }


}

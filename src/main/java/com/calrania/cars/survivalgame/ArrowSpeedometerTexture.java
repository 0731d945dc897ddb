/*
 * Draws the speedometer needle as a square quad, sized and placed by screen orientation, and
 * shifts it along its own axis whenever it is rotated. Portrait means height strictly greater than
 * width, so a square surface takes the landscape values.
 */
package com.calrania.cars.survivalgame;

import android.opengl.Matrix;

import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.Size;

import java.nio.Buffer;

public class ArrowSpeedometerTexture extends Texture
{
    ArrowSpeedometerTexture(int textureId, Size surfaceSize)
    {
        super(null, textureId, surfaceSize, null);
        setOrthoM();
        final boolean portrait = surfaceSize.getHeight() > surfaceSize.getWidth();
        final float position = portrait ? -0.51F : -0.64F;
        // Moves the needle down by 0.51 in portrait or by 0.64 otherwise.
        Matrix.translateM(mVMatrix, 0, 0F, position, 0F);
    }

    @Override
    protected void initRectangleVertexBuffer(Size surfaceSize)
    {
        final boolean portrait = surfaceSize.getHeight() > surfaceSize.getWidth();
        // Half side of the square, called p here: 0.25 in portrait, 0.4 otherwise. Only x and y of
        // each vertex are set, at a stride of three, giving corners (-p,p), (-p,-p), (p,-p) and
        // (p,p). The z values are left unchanged.
        final float point = portrait ? 1.0F / 4.0F : 1.0F / 2.5F;
        RECTANGLE_VERTEX_COORDINATES[0] = -point;
        RECTANGLE_VERTEX_COORDINATES[1] = point;
        RECTANGLE_VERTEX_COORDINATES[3] = -point;
        RECTANGLE_VERTEX_COORDINATES[4] = -point;
        RECTANGLE_VERTEX_COORDINATES[6] = point;
        RECTANGLE_VERTEX_COORDINATES[7] = -point;
        RECTANGLE_VERTEX_COORDINATES[9] = point;
        RECTANGLE_VERTEX_COORDINATES[10] = point;
        // After the put, the buffer is rewound so drawing reads from the first coordinate.
        rectangleVertexBuffer.put(RECTANGLE_VERTEX_COORDINATES);
        ((Buffer) rectangleVertexBuffer).position(0);
    }

    @Override
    public void rotate(float angle, boolean reset)
    {
        super.rotate(angle, reset);
        final boolean portrait = surfaceSize.getHeight() > surfaceSize.getWidth();
        final float y = portrait ? 0.2F : 0.3F;
        // translateM post-multiplies, so the 0.2 or 0.3 shift applies to the quad before whatever
        // rotation rotationMatrix already holds.
        Matrix.translateM(rotationMatrix, 0, 0F, y, 0F);
    }
}

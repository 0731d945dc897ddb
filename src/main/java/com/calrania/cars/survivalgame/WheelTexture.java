/*
 * Draws a wheel as a square textured quad, and every instance uses one static shader.
 * createWheelShader must run before any draw, because draw passes that shared shader. The quad's
 * size comes from the texture width set against the larger surface side, and setPosition writes
 * screen coordinates into the view matrix's translation.
 */
package com.calrania.cars.survivalgame;

import android.content.res.Resources;

import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.Size;
import com.calrania.cars.shader.TextureShader;
import com.calrania.cars.util.GLHelper;

import java.nio.Buffer;

public class WheelTexture extends Texture {

    private static TextureShader wheelShader;

    public WheelTexture(int textureId, Size surfaceSize, Size textureSize) {
        super(null, textureId, surfaceSize, textureSize);

        setOrthoM();
    }

    @Override
    public void draw() {
        draw(wheelShader, mVMatrix);
    }

    @Override
    protected void initRectangleVertexBuffer(Size surfaceSize) {
        // For example a 100-pixel texture on a 1920x1080 surface gives aX = 200 / 1920 ≈ 0.104; aY
        // is set to the same value, so the quad stays square whatever the screen's aspect ratio.
        final float aX = (textureSize.getWidth() * 2) / Math.max(surfaceSize.getWidth(), surfaceSize.getHeight());
        final float aY = aX;

        // Vertices take three floats each, so only the x and y slots are written and the z slots
        // keep their values.
        RECTANGLE_VERTEX_COORDINATES[0] = -aX;
        RECTANGLE_VERTEX_COORDINATES[1] = aY;
        RECTANGLE_VERTEX_COORDINATES[3] = -aX;
        RECTANGLE_VERTEX_COORDINATES[4] = -aY;
        RECTANGLE_VERTEX_COORDINATES[6] = aX;
        RECTANGLE_VERTEX_COORDINATES[7] = -aY;
        RECTANGLE_VERTEX_COORDINATES[9] = aX;
        RECTANGLE_VERTEX_COORDINATES[10] = aY;

        // Position is reset to 0 after put so that reading starts from the first vertex.
        rectangleVertexBuffer.put(RECTANGLE_VERTEX_COORDINATES);
        ((Buffer) rectangleVertexBuffer).position(0);
    }

    /**
     * Entries 12 and 13 of a column-major 4x4 matrix are its x and y translation, so this moves
     * the quad without changing its scale.
     */
    @Override
    public void setPosition(float x, float y) {
        mVMatrix[12] = GLHelper.convertPointX(x, surfaceSize.getWidth());
        mVMatrix[13] = GLHelper.convertPointY(y, surfaceSize.getHeight());
    }

    public static void createWheelShader(Resources resources, int vertexShaderId, int fragmentShaderId) {
        wheelShader = new TextureShader();
        wheelShader.createProgram(resources, vertexShaderId, fragmentShaderId);
    }
}

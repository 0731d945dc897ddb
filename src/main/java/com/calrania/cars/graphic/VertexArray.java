/*
 * Holds vertex floats in a direct, native-order buffer and points GL vertex attributes at offsets
 * within it. The methods that move the buffer position put it back to 0 afterwards, except the
 * constructor, which leaves the position after the last float.
 */
package com.calrania.cars.graphic;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.glDisableVertexAttribArray;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glVertexAttribPointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray {
    /**
     * Byte size of a GL float; Texture also uses it to size its vertex buffer.
     */
    public static final int BYTES_PER_FLOAT = 4;
    private final FloatBuffer floatBuffer;

    public VertexArray(float[] vertexData) {
        floatBuffer = ByteBuffer
                .allocateDirect(vertexData.length * BYTES_PER_FLOAT) //выделяем память под массив вершин
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData); //записываем данные в буффер
    }

    public void updateBuffer(float[] vertexData, int start, int count) {

        floatBuffer.position(start);
        // start is both the index into vertexData and the buffer slot, so start 6 with count 3
        // copies vertexData[6..8] into floats 6..8.
        floatBuffer.put(vertexData, start, count);
        floatBuffer.position(0);
    }

    public void updateBuffer(float vertexData, int start) {

        floatBuffer.position(start);
        floatBuffer.put(vertexData);
        floatBuffer.position(0);
    }

    public void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride) {
        // GL reads from the buffer's current position, so dataOffset, counted in floats, picks
        // where this attribute begins; stride is in bytes.
        floatBuffer.position(dataOffset);
        glVertexAttribPointer(attributeLocation, componentCount, GL_FLOAT, false, stride, floatBuffer);
        glEnableVertexAttribArray(attributeLocation);

        // Resets so later puts and pointer calls start from the first float.
        floatBuffer.position(0);
    }

    public void disableVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride)  {
        glVertexAttribPointer(attributeLocation, componentCount, GL_FLOAT, false, stride, floatBuffer);
        glDisableVertexAttribArray(attributeLocation);
    }
}

/*
 * Static OpenGL ES 2.0 helpers. loadTexture turns a drawable resource into a mipmapped texture and
 * returns its name, or 0 on failure. The shader methods create and compile a shader from source.
 * setOrthoM builds a projection that keeps the aspect ratio. The convert methods map pixel
 * positions and distances to coordinates spanning -1 to 1. Every GL call needs a GL context that
 * is current on the calling thread.
 */
package com.calrania.cars.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

public class GLHelper {
    public static int loadTexture(Resources resources, int resId) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return 0;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling, so the texture keeps the bitmap's own pixel size.
        options.inScaled = false;
        final Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (bitmap == null) {
            // The generated name is released before returning 0, so a failed decode leaves no
            // texture allocated.
            GLES20.glDeleteTextures(1, textures, 0);
            return 0;
        }
        else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            //scale down filter
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            //scale up filter
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // The upload copied the pixels into GL, so the bitmap can be recycled. Mipmaps are
            // then built from level 0, which the mipmap minification filter needs.
            bitmap.recycle();
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        }
        return textures[0];
    }

    public static int compileVertexShader(String shaderCode) {
        return compileShader(GLES20.GL_VERTEX_SHADER, shaderCode);
    }

    public static int compileFragmentShader(String shaderCode) {
        return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCode);
    }

    public static void setOrthoM(float[] projectionMatrix, float surfaceWidth, float surfaceHeight) {
        //ratio of the longer side to the shorter one; width > height = landscape
        float aspectRatio = surfaceWidth > surfaceHeight ? surfaceWidth / surfaceHeight : surfaceHeight / surfaceWidth;
        if (surfaceWidth > surfaceHeight) {
            Matrix.orthoM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1.f, 1.f, -1.f, 1.f);
        } else {
            Matrix.orthoM(projectionMatrix, 0, -1.f, 1.f, -aspectRatio, aspectRatio, -1.f, 1.f);
        }
    }

    private static int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public static float convertPointX(float translateX, float surfaceWidth) {
        // Maps pixel x from 0..width to -1..1; with width 1000, x 250 gives -0.5.
        return (2.f * translateX / surfaceWidth) - 1.f;
    }

    public static float convertPointY(float translateY, float surfaceHeight) {
        // Flips the axis because screen y grows downward; with height 800, y 200 gives 0.5.
        return (-2.f * translateY / surfaceHeight) + 1.f;
    }

    public static float convertStepX(float stepX, float surfaceWidth) {
        // A distance has no offset: a step of 100 on width 1000 gives 0.2. convertStepY negates
        // its result for the flipped axis.
        return (2.f * stepX) / surfaceWidth;
    }

    public static float convertStepY(float stepY, float surfaceHeight) {
        return (-2.f * stepY) / surfaceHeight;
    }
}

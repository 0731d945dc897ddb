/*
 * Keeps one GL texture name per resource id, so each drawable is uploaded once. The methods are
 * synchronized, and GameView.onPause calls reset so that textures load again afterwards.
 */
package com.calrania.cars.util;

import android.content.res.Resources;

import java.util.HashMap;

public class TextureCache {
    private final static HashMap<Integer, Integer> textureMap = new HashMap<>();

    public static synchronized int loadTexture(Resources resources, int resId) {
        if (textureMap.containsKey(resId)) {
            return textureMap.get(resId);
        } else {
            int texture = GLHelper.loadTexture(resources, resId);
            textureMap.put(resId, texture);
            return texture;
        }
    }

    public static synchronized void reset() {
        textureMap.clear();
    }
}

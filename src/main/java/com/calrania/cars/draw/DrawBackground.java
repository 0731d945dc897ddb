/*
 * Draws one background texture stretched to the full surface. The portrait image is chosen when
 * the surface is taller than it is wide, and the landscape image otherwise, including for a square
 * surface. Nothing changes between frames, so update does nothing and draw only renders the
 * texture.
 */
package com.calrania.cars.draw;

import com.calrania.cars.R;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.util.GLHelper;
import com.calrania.cars.view.GameView;

import java.util.concurrent.ConcurrentHashMap;

public class DrawBackground extends DrawObject {

    private Texture backgroundTexture;

    public DrawBackground(ConcurrentHashMap<ObjectID, Texture> fieldObjectsTextures,
                          EventDraw eventDraw, EventDrawListener eventDrawListener) {
        super(fieldObjectsTextures, eventDraw, eventDrawListener);
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);
        int background = surfaceSize.getHeight() > surfaceSize.getWidth() ?
                R.drawable.background_portrait : R.drawable.background_landscape;
        // The drawable id is replaced by the GL texture handle returned from loading it.
        background = GLHelper.loadTexture(resources, background);
        backgroundTexture = new Texture(background, surfaceSize, surfaceSize);
        readyToDraw();
    }

    @Override
    public void update(int deltaTime) {

    }

    @Override
    public void draw() {
        backgroundTexture.draw();
    }
}

/*
 * Animates a bonus icon that scales through two UpdateValue ranges, then moves along a direction
 * picked by bonus type and screen orientation. Once both ranges have ended, it asks to be
 * destroyed. prepareToDraw loads the texture and queues the ranges, update advances and prunes
 * them, and draw renders the icon and checks for the end.
 */
package com.calrania.cars.draw;

import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.graphic.Vector;
import com.calrania.cars.model.Size;
import com.calrania.cars.model.UpdateValue;
import com.calrania.cars.util.GLHelper;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawBonus extends DrawObject {

    public enum TypeBonus {Hint, Refresh, AddTime, Break}

    private final TypeBonus typeBonus;
    private final int resBonusId;
    private final short screenOrientation;
    private Texture texture;
    private List<UpdateValue> updateValueList = new ArrayList<>();
    private Vector vector;

    public DrawBonus(TypeBonus typeBonus, int resBonusId, short screenOrientation) {
        // No texture map or event objects are passed to the parent.
        super(null, null, null);
        this.typeBonus = typeBonus;
        this.resBonusId = resBonusId;
        this.screenOrientation = screenOrientation;
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);
        int textureId = GLHelper.loadTexture(resources, resBonusId);
        // The icon is a square one tenth of the surface width, so a 1080-pixel-wide surface gives
        // 108 by 108.
        float size = surfaceSize.getWidth() * 0.1f;
        texture = new Texture(textureId, surfaceSize, new Size(size, size));
        // The first range runs from 0 to 2 in steps of 0.1 and the second from 2 down to 0.1 in
        // steps of 0.03; both are in the list from the start.
        updateValueList.add(new UpdateValue(UpdateValue.UpdateValueMode.SUMMARIZE,
                0f, 2f, 0.1f));
        updateValueList.add(new UpdateValue(UpdateValue.UpdateValueMode.SUBTRACT,
                2f, 0.1f, 0.03f));
        readyToDraw();
    }

    @Override
    public void update(int deltaTime) {
        for (Iterator<UpdateValue> updateValueIterator = updateValueList.iterator(); updateValueIterator.hasNext(); ) {
            UpdateValue updateValue = updateValueIterator.next();
            // Every unfinished value is advanced and applied as the scale in the same pass;
            // finished ones are removed through the iterator, which avoids a
            // ConcurrentModificationException.
            if (!updateValue.isEnd()) {
                updateValue.update();
                texture.scale(updateValue.getCurrentValue());
                // The movement vector is set once, on the first update where only one range
                // remains.
                if (updateValueList.size() == 1 && vector == null) {
                    vector = createVector();
                    texture.setVector(vector);
                }
            } else updateValueIterator.remove();
        }
    }

    @Override
    public void draw() {
        texture.draw();
        // Destroy is requested only after the texture has been drawn in a frame where the list is
        // already empty.
        if (updateValueList.isEmpty())
            readyToDestroy();
    }

    /**
     * Each bonus type has its own x and y step, and the landscape variant differs from the one
     * used for every other orientation.
     */
    private Vector createVector() {
        switch (typeBonus) {
            case Break:
                // Any screenOrientation other than landscape takes the second vector.
                if (screenOrientation == ConstShort.SCREEN_ORIENTATION_LANDSCAPE)
                    return new Vector(0.021f, -0.025f, 0f);
                else return new Vector(0.02f, -0.025f, 0f);

            case AddTime:
                if (screenOrientation == ConstShort.SCREEN_ORIENTATION_LANDSCAPE)
                    return new Vector(-0.021f, -0.025f, 0f);
                else return new Vector(-0.02f, -0.025f, 0f);

            case Hint:
                if (screenOrientation == ConstShort.SCREEN_ORIENTATION_LANDSCAPE)
                    return new Vector(-0.025f, 0.025f, 0f);
                else return new Vector(-0.02f, -0.025f, 0f);

            case Refresh:
                if (screenOrientation == ConstShort.SCREEN_ORIENTATION_LANDSCAPE)
                    return new Vector(-0.018f, 0.025f, 0f);
                else return new Vector(0.02f, -0.025f, 0f);
        }
        return null;
    }
}

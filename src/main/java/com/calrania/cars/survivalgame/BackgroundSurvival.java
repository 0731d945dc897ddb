/*
 * Draws the survival background: the base background, then a speedometer dial, its needle and one
 * road strip per track. prepareToDraw builds every texture and must run before draw, which uses
 * them without null checks. The needle is animated from a queue of angle phases. setArrowAngle
 * appends a rise-and-fall pair, and update advances the head phase, both under the queue's lock.
 * prepareToDraw also passes the road strip height to TrackCars.
 */
package com.calrania.cars.survivalgame;

import com.calrania.cars.R;
import com.calrania.cars.draw.DrawBackground;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.model.UpdateValue;
import com.calrania.cars.util.GLHelper;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.List;

public class BackgroundSurvival extends DrawBackground
{
    /**
     * Both the dial and the needle are created in prepareToDraw.
     */
    private Texture                speedometer;
    private ArrowSpeedometerTexture arrowSpeedometerTexture;

    private final List<Texture>             roadList;
    /**
     * FIFO of needle phases. Only the head phase is advanced, and it is dropped once it reports
     * its end.
     */
    private final List<UpdateValue>         arrowPosition;
    /**
     * Needle angles in degrees. A sweep rises from START_ANGLE to END_ANGLE, then falls back to
     * the target angle.
     */
    static final float START_ANGLE = -80;
    /**
     * The full rise spans 150 degrees, so with the default step of 3 it takes 50 updates.
     */
    static final float END_ANGLE   = 70;

    /**
     * Leaves the queue empty, so the needle rests at START_ANGLE until setArrowAngle queues a
     * sweep.
     */
    BackgroundSurvival()
    {
        super(null, null, null);
        roadList = new ArrayList<>();
        arrowPosition = new ArrayList<>();
    }

    /**
     * Starts with one sweep already queued toward the given angle.
     */
    BackgroundSurvival(ArrowSpeedometerAngle angle)
    {
        super(null, null, null);
        roadList = new ArrayList<>();
        arrowPosition = new ArrayList<>();
        // Two phases are queued: up from START_ANGLE to END_ANGLE, then down to the target, each
        // moving by step per update.
        arrowPosition.add(new UpdateValue(UpdateValue.UpdateValueMode.SUMMARIZE,
                START_ANGLE, END_ANGLE, angle.getStep()));
        arrowPosition.add(new UpdateValue(UpdateValue.UpdateValueMode.SUBTRACT,
                END_ANGLE, angle.getEndAngle(), angle.getStep()));
    }

    @Override
    public void draw()
    {
        // The base background draws first, then the dial, the needle and the roads in that order.
        super.draw();
        speedometer.draw();
        arrowSpeedometerTexture.draw();
        for (Texture texture : roadList)
            texture.draw();
    }

    @Override
    public void prepareToDraw(GameView gameView)
    {
        super.prepareToDraw(gameView);
        final int speedometerTextureId =
                GLHelper.loadTexture(resources, R.drawable.speedometer);
        // Landscape dial (a square surface too, as for the roads) is 60% by 50% of the surface.
        // Portrait dial is 80% by 20%, moved to 42% of the height.
        if (surfaceSize.getWidth() >= surfaceSize.getHeight())
        {
            Size textureSize =
                    new Size(surfaceSize.getWidth() * 0.6F, surfaceSize.getHeight() * 0.5F);
            speedometer = new Texture(speedometerTextureId, surfaceSize, textureSize);
        }
        else
            if (surfaceSize.getHeight() > surfaceSize.getWidth())
            {
                Size textureSize =
                        new Size(surfaceSize.getWidth() * 0.8F, surfaceSize.getHeight() * 0.2F);
                speedometer = new Texture(speedometerTextureId, surfaceSize, textureSize);
                Position position = speedometer.getPosition();
                speedometer.setPosition(position.getX(), surfaceSize.getHeight() * 0.42F);
            }
        final int arrowSpeedometerTextureId =
                GLHelper.loadTexture(resources, R.drawable.arrow_speedometer);
        arrowSpeedometerTexture = new ArrowSpeedometerTexture(arrowSpeedometerTextureId, surfaceSize);
        // Each road strip is as tall as the shorter side times roadHeightInPercent, and the height
        // left above one strip is split evenly by the number of roads.
        final float border = Math.min(surfaceSize.getWidth(), surfaceSize.getHeight()) * GameViewSurvival.roadHeightInPercent;
        final short numberOfRoads = surfaceSize.getHeight() > surfaceSize.getWidth() ? TrackCars.MAX_TRACKS_PORTRAIT : TrackCars.MAX_TRACKS_LANDSCAPE;
        // Example: height 1000, border 100 and 4 roads give partHeight 225, so roads sit at y 225,
        // 450, 675 and 900. The last one always lands at height minus border.
        final float partHeight = (surfaceSize.getHeight() - border) / numberOfRoads;
        float position = partHeight;
        for (short i = 0; i < numberOfRoads; i++)
        {
            final int textureId = GLHelper.loadTexture(resources, R.drawable.road);
            Size size = new Size(surfaceSize.getWidth(), border);
            Texture texture = new Texture(textureId, surfaceSize, size);
            texture.setPosition(0, position);
            roadList.add(texture);
            position += partHeight;
        }
        // Passes the strip height to TrackCars through a static setter.
        TrackCars.setRoadHeight(border);
        // Sets the needle at START_ANGLE before any phase is applied.
        arrowSpeedometerTexture.rotate(START_ANGLE, true);
        readyToDraw();
    }

    @Override
    public void update(int delay)
    {
        // Locks the same list as setArrowAngle, so queueing cannot interleave with reading or
        // removing the head.
        synchronized (arrowPosition)
        {
            if (!arrowPosition.isEmpty())
            {
                UpdateValue updateValue = arrowPosition.get(0);
                // An ended head is removed but still updated and applied on this call, so the next
                // phase first moves on the following update.
                if (updateValue.isEnd())
                    arrowPosition.remove(0);
                updateValue.update();
                arrowSpeedometerTexture.rotate(updateValue.getCurrentValue(), true);
            }
        }
    }

    /**
     * Appends rather than replaces, so calls made during a sweep play one after another.
     */
    void setArrowAngle(ArrowSpeedometerAngle angle)
    {
        synchronized (arrowPosition)
        {
            arrowPosition.add(new UpdateValue(UpdateValue.UpdateValueMode.SUMMARIZE,
                    START_ANGLE, END_ANGLE, angle.getStep()));
            arrowPosition.add(new UpdateValue(UpdateValue.UpdateValueMode.SUBTRACT,
                    END_ANGLE, angle.getEndAngle(), angle.getStep()));
        }
    }

    /**
     * Holds the target angle for the fall phase and the degrees moved per update, which is 3
     * unless given.
     */
    static class ArrowSpeedometerAngle
    {
        private       float endAngle;
        private       float step = 3F;

        ArrowSpeedometerAngle(float endAngle)
        {
            this.endAngle = endAngle;
        }

        ArrowSpeedometerAngle(float endAngle, float step)
        {
            this.endAngle = endAngle;
            this.step = step;
        }

        float getEndAngle() { return endAngle; }

        float getStep() { return step; }
    }
}

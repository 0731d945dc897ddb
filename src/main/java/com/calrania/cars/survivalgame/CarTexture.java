/*
 * A car sprite that keeps its track, facing, object id and two wheel anchor points. When facing
 * LEFT, the car is mirrored by multiplying a reflection matrix into the result matrix. Wheel
 * points are fractions from the WheelsPosition for the current facing, scaled by the car's size
 * and offset by its position. They are stored only by updateWheelsPosition, so that method must
 * run after a move and before drawWheels. One WheelTexture is moved and drawn twice, once per
 * wheel.
 */
package com.calrania.cars.survivalgame;


import com.calrania.cars.constants.Direction;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;

public class CarTexture extends Texture
{
    private       Direction     direction = Direction.RIGHT;
    private       Position      wheelRear = new Position();
    private       Position      wheelFront = new Position();
    private       WheelTexture  wheelTexture;
    private       TrackCars     track;
    private       ObjectID      objectId;
    private final WheelsPosition wheelsRight;
    private final WheelsPosition wheelsLeft;
    /**
     * Identity with x negated, which mirrors the car horizontally.
     */
    private final float[] reflectionMatrix = new float[]
            {
                    -1, 0, 0, 0,
                    0, 1, 0, 0,
                    0, 0, 1, 0,
                    0, 0, 0, 1
            };

    CarTexture(ObjectID textureId, int texture, Size surfaceSize, Size textureSize, TrackCars track,
               ObjectID objectId, WheelsPosition right, WheelsPosition left)
    {
        super(textureId, texture, surfaceSize, textureSize);
        this.track = track;
        // Stores objectId, not the textureId passed to super. getObjectId returns this stored value.
        this.objectId = objectId;
        wheelsRight = right;
        wheelsLeft = left;
    }

    @Override
    protected void prepareResultMatrix(float[] projectionMatrix)
    {
        super.prepareResultMatrix(projectionMatrix);
        // Only LEFT is mirrored. RIGHT is the default facing and is drawn unchanged.
        if (direction == Direction.LEFT)
            multiplyResultMatrix(reflectionMatrix);
    }

    public void setDirection(Direction direction) { this.direction = direction; }

    public Direction getDirection() { return direction; }

    TrackCars getTrack() { return track; }

    void setTrack(TrackCars track) { this.track = track; }

    public ObjectID getObjectId() { return objectId; }

    /**
     * Changes facing together with position. Wheel points stay stale until updateWheelsPosition is
     * called.
     */
    void setPosition(Direction direction, float x, float y)
    {
        super.setPosition(x, y);
        this.direction = direction;
    }

    /**
     * For any direction other than RIGHT or LEFT, the stored wheel points are left unchanged.
     */
    void updateWheelsPosition()
    {
        if (direction == Direction.RIGHT)
            updateWheelsPosition(wheelsRight);
        else
            if (direction == Direction.LEFT)
                updateWheelsPosition(wheelsLeft);
    }

    /**
     * Draws the rear wheel, then the front wheel, at the last computed points. For any direction
     * other than RIGHT or LEFT, nothing is drawn.
     */
    void drawWheels(WheelTexture wheelTexture)
    {
        if (direction == Direction.RIGHT)
        {
            wheelTexture.setPosition(wheelRear.getX(), wheelRear.getY());
            wheelTexture.draw();
            wheelTexture.setPosition(wheelFront.getX(), wheelFront.getY());
            wheelTexture.draw();
        }
        else
            if (direction == Direction.LEFT)
            {
                wheelTexture.setPosition(wheelRear.getX(), wheelRear.getY());
                wheelTexture.draw();
                wheelTexture.setPosition(wheelFront.getX(), wheelFront.getY());
                wheelTexture.draw();
            }
    }

    /**
     * Uses the wheel texture set through setWheelTexture and does not check it for null.
     */
    void drawWheels() { drawWheels(wheelTexture); }

    private void updateWheelsPosition(WheelsPosition position)
    {
        // Example: car x 100, width 200 and frontX 0.8 put the front wheel at x 260.
        float x = texturePosition.getX() + textureSize.getWidth() * position.getFrontX();
        float y = texturePosition.getY() + textureSize.getHeight() * position.getFrontY();
        wheelFront.setX(x);
        wheelFront.setY(y);
        x = texturePosition.getX() + textureSize.getWidth() * position.getRearX();
        y = texturePosition.getY() + textureSize.getHeight() * position.getRearY();
        wheelRear.setX(x);
        wheelRear.setY(y);
    }

    @Override
    public void setAlpha(float alpha)
    {
        super.setAlpha(alpha);
        // Keeps the wheels fading with the car. The null check covers a car whose wheel texture
        // has not been set yet.
        if (wheelTexture != null)
            wheelTexture.setAlpha(alpha);
    }

    void setWheelTexture(WheelTexture wheelTexture) { this.wheelTexture = wheelTexture; }

    WheelTexture getWheelTexture() { return wheelTexture; }
}

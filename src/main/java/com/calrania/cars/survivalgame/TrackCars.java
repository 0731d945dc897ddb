/*
 * Manages one horizontal lane that cars enter from one side and leave from the other, according to
 * its direction. addCarOnTrack places each new car off-screen behind the last one added, counts it
 * and records its position. isCarOutOnTrack tells when a car has fully left the lane, and
 * removeCar lowers the count and forgets the last position when that car was the last one added.
 * Spacing, road height and step are static, so every track shares them, and distance must be set
 * before cars are added.
 */
package com.calrania.cars.survivalgame;

import com.calrania.cars.constants.Direction;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;

public class TrackCars {
    public static final short MAX_TRACKS_PORTRAIT = 7;
    public static final short MAX_CARS_ON_TRACK_PORTRAIT = 4;
    public static final short MAX_TRACKS_LANDSCAPE = 5;
    public static final short MAX_CARS_ON_TRACK_LANDSCAPE = 6;

    private final ObjectID id;
    private final Direction direction;
    private Size trackSize;
    private Position trackPosition;
    private short quantityCarsOnTrack;
    /**
     * Static fields are shared by all tracks, so a setter call changes every lane at once.
     */
    private static float distance;
    private static float roadHeight;
    private static float step;

    private Position lastCarPositionOnTrack;

    TrackCars(ObjectID id, Direction direction, Size trackSize, Position trackPosition) {
        this.id = id;
        this.direction = direction;
        this.trackSize = trackSize;
        this.trackPosition = trackPosition;
    }

    public ObjectID getId() {
        return id;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * A right-moving car is out once its left edge passes the track width; a left-moving car is
     * out once its right edge, x plus width, drops below 0; any other direction returns false.
     */
    boolean isCarOutOnTrack(CarTexture carTexture) {
        Position carPosition = carTexture.getPosition();
        Size textureSize = carTexture.getTextureSize();

        if (direction == Direction.RIGHT) {
            return carPosition.getX() > trackSize.getWidth();
        } else if (direction == Direction.LEFT) {
            return carPosition.getX() + textureSize.getWidth() < 0;
        }

        return false;
    }

    /**
     * The first car starts just off the entry edge. A later right-moving car goes to x =
     * -(distance + width) if the last car is already past 0, and otherwise behind it at lastX -
     * distance - width; for example last at -100, distance 50 and width 80 give -230. A later
     * left-moving car goes to distance + trackWidth + width while the last car is below the track
     * width, and otherwise to lastX + distance + width.
     */
    void addCarOnTrack(CarTexture carTexture) {
        ++quantityCarsOnTrack;
        Size textureSize = carTexture.getTextureSize();
        float x = 0;
        float y;
        float lastCarXOnTrack = lastCarPositionOnTrack != null ? lastCarPositionOnTrack.getX() : 0;

        if (lastCarPositionOnTrack == null) { //IS FIRST CAR ON TRACK
            if (direction == Direction.RIGHT) {
                x = -textureSize.getWidth();
            } else {
                x = trackSize.getWidth();
            }
        } else {
            if (direction == Direction.RIGHT) {
                if (lastCarXOnTrack > 0 || lastCarXOnTrack > trackSize.getWidth()) {
                    x = -(distance + textureSize.getWidth());
                } else {
                    x = lastCarXOnTrack + -distance - textureSize.getWidth();
                }
            } else if (direction == Direction.LEFT) {
                if (lastCarXOnTrack < 0 || lastCarXOnTrack < trackSize.getWidth()) {
                    x = distance + trackSize.getWidth() + textureSize.getWidth();
                } else {
                    x = lastCarXOnTrack + distance + textureSize.getWidth();
                }
            }
        }
        // Lines up the car's bottom with the track's bottom; for example trackY 200, track height
        // 100 and car height 60 give y = 240.
        y = trackPosition.getY() + trackSize.getHeight() - textureSize.getHeight();
        carTexture.setPosition(direction, x, y);
        carTexture.setTrack(this);
        // Keeps the car's position for removeCar to compare with equals.
        lastCarPositionOnTrack = carTexture.getPosition();
    }

    /**
     * The count has no lower bound. Once the last added car is removed, the next addCarOnTrack
     * treats its car as the first one on the track.
     */
    void removeCar(CarTexture carTexture) {
        --quantityCarsOnTrack;

        if (lastCarPositionOnTrack != null && lastCarPositionOnTrack.equals(carTexture.getPosition())) {
            lastCarPositionOnTrack = null;
        }
    }

    static void setDistance(float distance) {
        TrackCars.distance = distance;
    }

    static void setRoadHeight(float roadHeight) {
        TrackCars.roadHeight = roadHeight;
    }

    static void setStep(float step) {
        TrackCars.step = step;
    }

    static float getStep() {
        return step;
    }

    static float getDistance() {
        return distance;
    }

    static float getRoadHeight() {
        return roadHeight;
    }

    short getQuantityCars() {
        return quantityCarsOnTrack;
    }

    Size getTrackSize() {
        return trackSize;
    }

    Position getTrackPosition() {
        return trackPosition;
    }
}

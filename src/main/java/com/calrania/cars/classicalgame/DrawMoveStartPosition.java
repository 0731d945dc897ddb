/*
 * Slides every texture in from outside the surface to the position it already holds, then reports
 * OBJECTS_IN_POSITION. prepareToDraw picks one random direction for odd rows and one for even
 * rows. It moves each texture off screen on the side it must come from and records a timed move
 * back to its original coordinate. update advances each move and drops it once it is at its end.
 * draw shows the textures and, once no moves remain, reports and marks itself for destruction;
 * with an empty texture map nothing is planned and it ends without reporting.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.Direction;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.view.GameView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class DrawMoveStartPosition extends DrawObject {
    private final HashMap<ObjectID, UpdatePosition> moveDataPositionsChange = new HashMap<>();
    private final List<TableObjects.IndexData> indexDataList;
    private float step;

    DrawMoveStartPosition(ConcurrentHashMap<ObjectID, Texture> textureMap,
                          EventDrawListener eventDrawListener, List<TableObjects.IndexData> indexDataList) {
        super(textureMap, null, eventDrawListener);
        this.indexDataList = indexDataList;
    }

    @Override
    public void draw() {
        for (Texture texture : textureMap.values()) {
            texture.draw();
        }

        if (moveDataPositionsChange.isEmpty()) {
            if (!textureMap.isEmpty()) {
                eventDrawListener.eventDrawObject(ConstShort.OBJECTS_IN_POSITION);
            }
            readyToDestroy();
        }
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);

        // The base step is 80% of the larger surface side, e.g. 1536 on a 1920 by 1080 surface;
        // calculateStep then scales it per axis.
        step = Math.max(surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.8f;

        if (textureMap.isEmpty()) {
            readyToDraw();
            return;
        }

        List<Direction> directions = new ArrayList<>();
        directions.add(Direction.LEFT);
        directions.add(Direction.RIGHT);
        directions.add(Direction.DOWN);
        directions.add(Direction.UP);

        Random random = new Random();
        // The two picks are independent, so odd and even rows may share a direction.
        Direction oddRowDirection = directions.get(random.nextInt(directions.size()));
        Direction evenRowDirection = directions.get(random.nextInt(directions.size()));

        for (TableObjects.IndexData indexData : indexDataList) {
            ObjectID objectId = indexData.getObjectId();
            // Every index entry must have a texture in the map, since its position is read with no
            // null check.
            Texture texture = textureMap.get(indexData.getObjectId());

            // Row 0 counts as even.
            Direction direction = indexData.getRow() % 2 != 0 ? oddRowDirection : evenRowDirection;
            float start;
            float end;
            Position position = texture.getPosition();

            // The start lies one surface length beyond the edge the texture enters from: moving
            // DOWN it starts at -height, above the surface; moving LEFT it starts at twice the
            // width, to the right.
            switch (direction) {
                case DOWN:
                    start = -surfaceSize.getHeight();
                    end = position.getY();
                    texture.setPosition(position.getX(), start);
                    break;
                case UP:
                    start = surfaceSize.getHeight() * 2;
                    end = position.getY();
                    texture.setPosition(position.getX(), start);
                    break;
                case LEFT:
                    start = surfaceSize.getWidth() * 2;
                    end = position.getX();
                    texture.setPosition(start, position.getY());
                    break;
                case RIGHT:
                    start = -surfaceSize.getWidth();
                    end = position.getX();
                    texture.setPosition(start, position.getY());
                    break;
                default:
                    start = 0;
                    end = 0;
            }

            UpdatePosition moveData = new UpdatePosition(objectId, direction,
                    start, end, calculateStep(direction));
            moveDataPositionsChange.put(objectId, moveData);
        }

        readyToDraw();
    }

    @Override
    public void update(int timeElapsed) {
        // Casting to AbstractMap makes the call bind to the Set-returning Map.keySet rather than
        // ConcurrentHashMap's own KeySetView overload.
        for (ObjectID objectId : ((AbstractMap<ObjectID, Texture>) textureMap).keySet()) {
            UpdatePosition updatePosition = moveDataPositionsChange.get(objectId);
            Texture texture = textureMap.get(objectId);
            if (updatePosition != null) {
                if (!updatePosition.onPosition()) {
                    updatePosition(texture, updatePosition, timeElapsed);
                } else {
                    // A move is removed on the update after it reaches its end, and only then can
                    // draw see no moves left and finish.
                    moveDataPositionsChange.remove(objectId);
                }
            }
        }
    }

    private void updatePosition(Texture texture, UpdatePosition updatePosition, int timeElapsed) {
        float step = updatePosition.move(timeElapsed);
        switch (updatePosition.getDirection()) {
            case UP:
                texture.moveToUp(step);
                break;
            case DOWN:
                texture.moveToDown(step);
                break;
            case LEFT:
                texture.moveToLeft(step);
                break;
            case RIGHT:
                texture.moveToRight(step);
                break;
        }
    }

    /**
     * Scales the step to 80% of the surface along the direction of travel. On 1920 by 1080 with
     * step 1536, a vertical move gets 1080 / (1920 / 1536) = 864, while a horizontal one keeps
     * 1536; on a square surface the step is unchanged.
     */
    private float calculateStep(Direction direction) {
        if (surfaceSize.getWidth() > surfaceSize.getHeight()) {
            if (Direction.DOWN == direction || direction == Direction.UP)
                return surfaceSize.getHeight() / (surfaceSize.getWidth() / step);
        } else if (surfaceSize.getHeight() > surfaceSize.getWidth()) {
            if (Direction.LEFT == direction || direction == Direction.RIGHT) {
                return surfaceSize.getWidth() / (surfaceSize.getHeight() / step);
            }
        }
        return step;
    }
}

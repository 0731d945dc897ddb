/*
 * Animates the car textures to their grid cells and reports each finished move to the listener. A
 * caller queues a request code with requestUpdatePosition. On the next update with no move in
 * progress, target positions are worked out from the index data and one timed move is queued per
 * axis that differs. Later updates advance those moves, and once none remain the oldest request
 * code is removed and sent to the listener. draw shows all textures and, once the shared texture
 * map is empty, reports ALL_PAIRS_FOUND and marks itself for destruction.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.Direction;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawCars extends DrawObject {
    private final CopyOnWriteArrayList<UpdatePosition> updatePositionList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Short> requestUpdatePosition = new CopyOnWriteArrayList<>();
    private List<TableObjects.IndexData> indexDataList;

    DrawCars(ConcurrentHashMap<ObjectID, Texture> textureMap, EventDrawListener eventDrawListener) {
        super(textureMap, null, eventDrawListener);
    }

    @Override
    public void draw() {
        drawSelectTexture();
        for (Texture texture : textureMap.values()) {
            texture.draw();
        }

        if (textureMap.isEmpty()) {
            eventDrawListener.eventDrawObject(ConstShort.ALL_PAIRS_FOUND);
            readyToDestroy();
        }
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);
        readyToDraw();
    }

    @Override
    public void update(int timeElapsed) {
        if (updatePositionList.isEmpty() && requestUpdatePosition.isEmpty()) {
            return;
        }

        if (updatePositionList.isEmpty()) {
            // The step is the smaller surface side, or 30% of it when the oldest pending request
            // is OBJECT_POSITION_UPDATED; on a 1080 by 1920 surface that is 1080 or 324.
            float step = Math.min(surfaceSize.getWidth(), surfaceSize.getHeight());
            if (requestUpdatePosition.get(0) == ConstShort.OBJECT_POSITION_UPDATED) {
                step = Math.min(surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.3f;
            }

            for (TableObjects.IndexData indexData : indexDataList) {
                ObjectID objectId = indexData.getObjectId();
                Texture texture = textureMap.get(objectId);
                if (texture == null) {
                    continue;
                }
                Position position = texture.getPosition();

                float X = indexData.getColumn() * objectSize.getWidth();
                float Y = indexData.getRow() * objectSize.getHeight();
                // The texture is centred in its cell: column 2, cell width 100, texture width 80
                // and paddingLeft 10 give 200 + 10 + (100 - 80) / 2 = 220.
                X += paddingLeft + ((objectSize.getWidth() - texture.getTextureSize().getWidth()) / 2);
                Y += paddingTop + ((objectSize.getHeight() - texture.getTextureSize().getHeight()) / 2);

                // An axis already at its target gets no move, so a car gets zero, one or two
                // moves, and two moves run side by side.
                if (X != position.getX()) {
                    Direction direction = X > position.getX() ? Direction.RIGHT : Direction.LEFT;
                    updatePositionList.add(new UpdatePosition(objectId, direction, position.getX(), X, step));
                }

                if (Y != position.getY()) {
                    Direction direction = Y > position.getY() ? Direction.DOWN : Direction.UP;
                    updatePositionList.add(new UpdatePosition(objectId, direction, position.getY(), Y, step));
                }
            }
        } else {
            List<UpdatePosition> updatePositionRemoveList = new ArrayList<>();
            for (UpdatePosition updatePosition : updatePositionList) {
                Texture texture = textureMap.get(updatePosition.getObjectId());
                // A move whose texture has left the shared map is dropped instead of animated.
                if (texture == null) {
                    updatePositionRemoveList.add(updatePosition);
                    continue;
                }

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

                if (updatePosition.onPosition()) {
                    updatePositionRemoveList.add(updatePosition);
                }
            }

            for (UpdatePosition updatePosition : updatePositionRemoveList) {
                updatePositionList.remove(updatePosition);
            }
        }

        // This is also reached right after planning when every car already sits on its target, so
        // such a request is answered in the same update.
        if (updatePositionList.isEmpty()) {
            eventDrawListener.eventDrawObject(requestUpdatePosition.remove(0));
        }
    }

    /**
     * Requests queue in order, but each call replaces the index data, so planning always uses the
     * data from the latest call.
     */
    void requestUpdatePosition(List<TableObjects.IndexData> indexDataList, short request) {
        requestUpdatePosition.add(request);
        this.indexDataList = indexDataList;
    }

    /**
     * This stays false between a request and the update that plans its moves.
     */
    boolean isUpdatingPosition() {
        return !updatePositionList.isEmpty();
    }
}

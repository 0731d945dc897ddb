/*
 * Animates a path through a list of points, growing one axis-aligned segment after another, and
 * reports the given event once the path is complete. prepareToDraw takes the first point off the
 * caller's list and builds one segment per following point. Each segment starts at the previous
 * point with zero length and has a move toward the next point. update extends the segments in list
 * order. draw creates each segment's line on first use and draws it; after the final segment
 * reaches its end, it sends eventDraw to the listener and marks itself for destruction.
 */
package com.calrania.cars.classicalgame;

import android.graphics.Color;
import android.opengl.GLES20;

import com.calrania.cars.constants.Direction;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.Line;
import com.calrania.cars.model.Position;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.List;

public class DrawConnectLine extends DrawObject {
    private final List<ConnectLine> connectLines = new ArrayList<>();
    private final List<Position> linePositions;
    private int lineColor;

    DrawConnectLine(EventDraw eventDraw, EventDrawListener eventDrawListener,
                    List<Position> linePositions, int lineColor) {
        super(null, eventDraw, eventDrawListener);
        this.linePositions = linePositions;
        this.lineColor = lineColor;
    }

    @Override
    public void draw() {
        boolean lineReady = false;
        for (ConnectLine line : connectLines) {
            if (!line.isCreated()) {
                line.create();
            }
            line.draw();
            // This is overwritten on each pass, so only the last segment decides. Because update
            // advances segments in order, the last one being done means all are.
            lineReady = line.lineReady();
        }

        if (lineReady) {
            eventDrawListener.eventDrawObject(eventDraw);
            readyToDestroy();
        }
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);

        // Half the smaller cell side, e.g. 40 for an 80 by 100 cell, is the step given to every
        // segment's move.
        float step = Math.min(objectSize.getWidth(), objectSize.getHeight()) * 0.5f;

        Position firstPosition = linePositions.remove(0);
        Position lastPosition = firstPosition;

        float start = 0;
        float end = 0;
        Direction lineDirection = Direction.NONE;

        float X = firstPosition.getX();
        float Y = firstPosition.getY();

        for (Position linePosition : linePositions) {
            // For a horizontal hop the line's end keeps the previous X, so the segment begins as a
            // point: from (10, 50) to (90, 50) the line is (10, 50)-(10, 50) and its move runs
            // rightward from 10 to 90. When both coordinates change, only this X branch runs.
            if (linePosition.getX() != lastPosition.getX()) {
                lineDirection = linePosition.getX() > lastPosition.getX() ? Direction.RIGHT : Direction.LEFT;
                X = lastPosition.getX();
                Y = linePosition.getY();
                start = lastPosition.getX();
                end = linePosition.getX();
            } else if (linePosition.getY() != lastPosition.getY()) {
                lineDirection = linePosition.getY() > lastPosition.getY() ? Direction.DOWN : Direction.UP;
                X = linePosition.getX();
                Y = lastPosition.getY();
                start = lastPosition.getY();
                end = linePosition.getY();
            }
            LineData lineData = new LineData(new Position(lastPosition.getX(), lastPosition.getY()), new Position(X, Y));
            UpdatePosition updatePosition = new UpdatePosition(lineDirection, start, end, step);

            connectLines.add(new ConnectLine(lineData, updatePosition));
            lastPosition = linePosition;
        }

        readyToDraw();
    }

    @Override
    public void update(int timeElapsed) {
        for (ConnectLine connectLine : connectLines) {
            if (connectLine.isCreated()) {
                connectLine.updatePosition();
            }
            // The loop stops at the first unfinished segment, so later segments wait. A segment
            // whose line draw has not yet created is not moved, and since it is unfinished it also
            // holds back the rest.
            if (!connectLine.lineReady()) {
                return;
            }
        }
    }

    private class ConnectLine {
        LineData lineData;
        Line line;
        UpdatePosition drawMoveData;

        ConnectLine(LineData lineData, UpdatePosition drawMoveData) {
            this.lineData = lineData;
            this.drawMoveData = drawMoveData;
        }

        void create() {
            line = new Line(lineData.start.getX(), lineData.start.getY(),
                    lineData.end.getX(), lineData.end.getY(), surfaceSize);

            // Only green, red and yellow are mapped, red to 255, 36, 0; any other color leaves the
            // line's own default.
            switch (lineColor) {
                case Color.GREEN:
                    line.setColor(0, 255, 0);
                    break;
                case Color.RED:
                    line.setColor(255, 36, 0);
                    break;
                case Color.YELLOW:
                    line.setColor(255, 255, 0);
                    break;
            }
        }

        boolean isCreated() {
            return line != null;
        }

        void updatePosition() {
            Position start = line.getStartPosition();
            Position end = line.getEndPosition();

            // Once the move reports its end, the line is left as is; until then its end point
            // grows by the step in the move's direction while the start stays fixed.
            if (!drawMoveData.onPosition()) {
                float step = drawMoveData.move();
                switch (drawMoveData.getDirection()) {
                    case LEFT:
                        line.updatePosition(start.getX(), start.getY(), end.getX() - step, end.getY());
                        break;
                    case RIGHT:
                        line.updatePosition(start.getX(), start.getY(), end.getX() + step, end.getY());
                        break;
                    case UP:
                        line.updatePosition(start.getX(), start.getY(), end.getX(), end.getY() - step);
                        break;
                    case DOWN:
                        line.updatePosition(start.getX(), start.getY(), end.getX(), end.getY() + step);
                }
            }
        }

        void draw() {
            // GL line width is shared state, so it is set before each segment: 1% of the smaller
            // surface side, 10.8 on a 1080 by 1920 surface.
            GLES20.glLineWidth(Math.min(surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.01f);
            line.draw();
        }

        boolean lineReady() {
            return drawMoveData.onPosition();
        }
    }

    private class LineData {
        Position start;
        Position end;

        LineData(Position start, Position end) {
            this.start = start;
            this.end = end;
        }
    }
}

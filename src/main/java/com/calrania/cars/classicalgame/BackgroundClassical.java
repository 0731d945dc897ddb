/*
 * Draws the board's grid over the inherited background. prepareToDraw copies the view's padding
 * into fields, builds the grid lines from the cell size, sets the line width and marks the object
 * ready. draw then sets the GL line width and draws every stored line. The padding must be read
 * before Grid.init, because Grid reads those fields. update does nothing, so once built the grid
 * never changes.
 */
package com.calrania.cars.classicalgame;

import android.opengl.GLES20;

import com.calrania.cars.draw.DrawBackground;
import com.calrania.cars.graphic.Line;
import com.calrania.cars.model.Size;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.List;

public class BackgroundClassical extends DrawBackground {
    private Grid grid = new Grid();
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private final short rows;
    private final short columns;
    private float lineWidth;

    BackgroundClassical(short rows, short columns) {
        super(null, null, null);
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public void draw() {
        super.draw();
        GLES20.glLineWidth(lineWidth);
        for (Line line : grid.lines) {
            line.draw();
        }
    }

    @Override
    public void update(int timeElapsed) {
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);

        paddingLeft = gameView.getPaddingLeft();
        paddingRight = gameView.getPaddingRight();
        paddingTop = gameView.getPaddingTop();
        paddingBottom = gameView.getPaddingBottom();
        grid.init(surfaceSize, objectSize);
        // The width is 1.5% of the smaller cell side, e.g. a 100 by 80 cell gives 80 * 0.015 =
        // 1.2.
        lineWidth = Math.min(objectSize.getWidth(), objectSize.getHeight()) * 0.015f;

        readyToDraw();
    }

    private class Grid {
        boolean isInit;
        List<Line> lines = new ArrayList<>();

        void init(Size surfaceSize, Size objectSize) {
            float x1 = paddingLeft;
            float x2 = surfaceSize.getWidth() - paddingRight;
            // The <= draws rows + 1 horizontal lines, one on each cell border: with 3 rows and
            // cell height 50 they sit at paddingTop + 0, 50, 100 and 150. Each spans the surface
            // width minus the left and right padding.
            for (short row = 0; row <= rows; row++) {
                float y = row * objectSize.getHeight() + paddingTop;
                addLine(new Line(x1, y, x2, y, surfaceSize));
            }

            float y1 = paddingTop;
            float y2 = surfaceSize.getHeight() - paddingBottom;
            for (short column = 0; column <= columns; column++) {
                float x = column * objectSize.getWidth() + paddingLeft;
                addLine(new Line(x, y1, x, y2, surfaceSize));
            }

            isInit = true;
        }

        void addLine(Line line) {
            line.setColor(130, 130, 130);
            lines.add(line);
        }
    }
}

/*
 * A floating score marker. prepareToDraw picks the drawable for score 2 or 3, with any other score
 * using the score 1 picture, sizes it from the surface and places its bottom edge at the given
 * position. Each update then moves it up until its UpdatePosition reports the end, when it flags
 * itself for destruction.
 */
package com.calrania.cars.draw;

import com.calrania.cars.R;
import com.calrania.cars.constants.Direction;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.util.GLHelper;
import com.calrania.cars.view.GameView;

public class DrawScore extends DrawObject {

    private final Position position;
    private final short score;
    private Texture texture;

    private UpdatePosition updatePosition;


    public DrawScore(Position position, short score){
        // It passes no texture map, event or listener, because the score draws only its own
        // texture.
        super(null, null, null);
        this.position = position;
        this.score = score;
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);
        int drawableId;

        switch (score){
            case 2:
                drawableId = R.drawable.score_2;
                break;
            case 3:
                drawableId = R.drawable.score_3;
                break;
            default:
                drawableId = R.drawable.score_1;
                break;
        }

        // The width is 2.5% of the longer surface side, and the height is derived from the width.
        // Example: a 1920 by 1080 surface gives a width of 48 and a height of about 47.
        float textureWidth = Math.max( surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.025f;
        float textureHeight = textureWidth * 0.9787234f;
        Size textureSize = new Size(textureWidth, textureHeight);

       int textureId = GLHelper.loadTexture(resources, drawableId);
       texture = new Texture(textureId, surfaceSize, textureSize);
       texture.setPosition(position.getX(), position.getY() - textureSize.getHeight());

       // The speed is 30% of the shorter surface side, which is 324 on a 1920 by 1080 surface. The
       // end value is minus the texture height.
       float moveY = Math.min( surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.3f;
       updatePosition = new UpdatePosition(Direction.UP, position.getY(), -textureSize.getHeight(),moveY );

       readyToDraw();
    }

    @Override
    public void update(int deltaTime) {
        // Reaching the end only sets the flag. Removal is left to whoever polls isReadyToDestroy.
        if(updatePosition.onPosition()){
            readyToDestroy();
        }else{
            texture.moveToUp(updatePosition.move(deltaTime));
        }
    }

    @Override
    public void draw() {
        texture.draw();
    }
}

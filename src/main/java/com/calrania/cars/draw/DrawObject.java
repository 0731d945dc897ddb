/*
 * Base class for drawable game objects. A subclass is built with a shared map of textures keyed by
 * object id, then prepareToDraw copies resources, sizes and paddings from the GameView, and after
 * that update and draw are called on it. The readyDraw and readyDestroy flags are raised only by
 * the subclass, through readyToDraw and readyToDestroy, and callers read them with isReadyToDraw
 * and isReadyToDestroy. Selection highlights are kept in selectMap by object id, and
 * drawSelectTexture draws one centred on each selected object's texture. UpdatePosition wraps an
 * UpdateValue to move one coordinate in a direction.
 */
package com.calrania.cars.draw;

import android.content.res.Resources;
import android.graphics.Color;

import com.calrania.cars.R;
import com.calrania.cars.constants.Direction;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.model.UpdateValue;
import com.calrania.cars.util.TextureCache;
import com.calrania.cars.view.GameView;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DrawObject {

    protected  Size surfaceSize;
    protected Size objectSize;
    protected int paddingLeft;
    protected int paddingRight;
    protected int paddingTop;
    protected int paddingBottom;

    protected Resources resources;

    private boolean readyDraw;
    private boolean readyDestroy;

    protected EventDraw eventDraw;
    protected EventDrawListener eventDrawListener;
    /**
     * The caller's map is stored by reference, not copied. drawSelectTexture looks up each
     * selected id here to find where to draw its highlight.
     */
    protected final ConcurrentHashMap<ObjectID, Texture> textureMap;
    /**
     * This is a concurrent map, so select and remove calls made while drawSelectTexture iterates
     * do not make its iterator throw.
     */
    private final ConcurrentHashMap<ObjectID, SelectBackground> selectMap = new ConcurrentHashMap<>();


    public abstract void draw();
    public abstract void update(int deltaTime);


    public DrawObject(ConcurrentHashMap<ObjectID, Texture> textureMap, EventDraw eventDraw,
                      EventDrawListener eventDrawListener){
        this.textureMap = textureMap;
        this.eventDrawListener = eventDrawListener;
        this.eventDraw = eventDraw;
    }

    /**
     * This must run before drawSelectTexture or any subclass code that reads resources, sizes or
     * paddings, because those fields stay null or zero until it is set here. Overrides call super
     * first, as DrawScore does.
     */
    public void prepareToDraw(GameView gameView){
        resources = gameView.getResources();
        this.surfaceSize = gameView.getSurfaceSize();
        this.objectSize = gameView.getObjectSize();
        this.paddingLeft = gameView.getPaddingLeft();
        this.paddingRight = gameView.getPaddingRight();
        this.paddingTop = gameView.getPaddingTop();
        this.paddingBottom = gameView.getPaddingBottom();
    }

    protected void readyToDraw(){
        readyDraw = true;
    }


    /**
     * Only the first color and alpha given for an id are kept, and a repeat call for an id that is
     * already selected is ignored. To change the color, call removeSelectBackground first.
     */
    public void selectBackground(ObjectID objectID ,int color, float alpha){
        if(!selectMap.containsKey(objectID)){
            selectMap.put(objectID, new SelectBackground(color, alpha));
        }
    }

    public void removeSelectBackground(ObjectID objectID){
        selectMap.remove(objectID);
    }

    /**
     * For each selected id, the highlight is drawn at the object's texture position, shifted back
     * by half the gap between the cell size and the texture size. This centres an objectSize
     * highlight on a smaller texture.
     */
    protected void drawSelectTexture(){
        ObjectID removeObjectID = null;
        Iterator<ObjectID> iterator = selectMap.keySet().iterator();
        while(iterator.hasNext()){
            ObjectID objectID = iterator.next();
            SelectBackground selectBackground = selectMap.get(objectID);
            Texture srcTexture = textureMap.get(objectID);

            // An entry with no texture in textureMap is treated as stale. The loop stops at the
            // first such entry and skips the rest this frame, and that single entry is removed
            // after the loop.
            if(srcTexture == null || selectBackground == null){
                removeObjectID = objectID;
                break;
            }

            // The texture is created once per entry and reused on later frames. Its GL texture is
            // the one cached for the picture, so reselecting loads no new one.
            if(selectBackground.texture == null){
                int textureID = TextureCache.loadTexture(resources, R.drawable.select_background);
                selectBackground.texture = new Texture(textureID,surfaceSize, objectSize);
                selectBackground.texture.setBackgroundColor(Color.red(selectBackground.color),
                        Color.green(selectBackground.color), Color.blue(selectBackground.color), selectBackground.alpha);
            }

            Position srcPosition = srcTexture.getPosition();
            float destinationX = srcPosition.getX();
            float destinationY = srcPosition.getY();

            // Example: an objectSize width of 100 and a texture width of 80 give paddingX 10. A
            // texture at x 210 then gets its highlight at x 200, spanning 200 to 300 around the
            // texture's 210 to 290.
            float paddingX = (objectSize.getWidth() - srcTexture.getTextureSize().getWidth()) / 2f;
            float paddingY = (objectSize.getHeight() - srcTexture.getTextureSize().getHeight()) / 2f;
            destinationX  = destinationX - paddingX;
            destinationY = destinationY - paddingY;

            selectBackground.texture.setPosition(destinationX, destinationY);
            selectBackground.texture.draw();
        }

        // The removal is deferred until after iteration, and at most one entry is dropped per
        // call.
        if(removeObjectID != null){
            selectMap.remove(removeObjectID);
        }
    }

    protected void readyToDestroy(){
        this.readyDestroy = true;
    }

    public boolean isReadyToDraw() {
        return readyDraw;
    }

    public boolean isReadyToDestroy() {
        return readyDestroy;
    }


    /**
     * The listener receives either a full EventDraw or only a code.
     */
    public static interface EventDrawListener{
        void eventDrawObject(EventDraw eventDraw);
        void eventDrawObject(short code);
    }

    /**
     * EventDraw is an immutable pair of an arbitrary payload object and a short code.
     */
    public static class EventDraw {
        private final Object object;
        private final short code;

        public EventDraw(Object object, short code){
            this.object = object;
            this.code = code;
        }
        public Object getData(){
            return object;
        }

        public short getCode(){
            return code;
        }
    }

    /**
     * It moves one coordinate from the start value toward the end value at the given speed. The
     * stepping is delegated to UpdateValue, with a mode chosen from the direction. The first
     * constructor leaves objectId null.
     */
    public static class UpdatePosition{
        private Direction direction;
        private UpdateValue updateValue;
        private ObjectID objectId;

        public UpdatePosition(Direction direction, float startPosition, float endPosition, float speed){
            this.direction = direction;
            this.updateValue = new UpdateValue(getMode(direction), startPosition, endPosition, speed);
        }

        public UpdatePosition(ObjectID objectId, Direction direction, float startPosition, float endPosition, float speed){
            this.objectId = objectId;
            this.direction = direction;
            this.updateValue = new UpdateValue(getMode(direction), startPosition, endPosition, speed);
        }

        public ObjectID getObjectId(){
            return objectId;
        }

        /**
         * This turns true when UpdateValue reports that the end value has been reached.
         */
        public boolean onPosition(){
            return updateValue.isEnd();
        }

        public float getStartPosition(){
            return updateValue.getStartValue();
        }

        public float getEndPosition(){
            return  updateValue.getEndValue();
        }

        public float move(int deltaTime){
            return updateValue.update(deltaTime);
        }

        public float move(){
            return updateValue.update();
        }

        public float getStep(){
            return updateValue.getStep();
        }

        public float getCurrentPosition(){
            return updateValue.getCurrentValue();
        }

        public Direction getDirection(){
            return direction;
        }

        public void setCurrentPosition(float currentPosition){
            updateValue.setCurrentValue(currentPosition);
        }

        /**
         * UP and LEFT decrease the value, and DOWN and RIGHT increase it. Any other direction,
         * including null, gets NOME.
         */
        private UpdateValue.UpdateValueMode getMode(Direction direction){
            if(direction == Direction.UP || direction == Direction.LEFT){
                return UpdateValue.UpdateValueMode.SUBTRACT;
            }else if(direction == Direction.DOWN || direction == Direction.RIGHT){
                return UpdateValue.UpdateValueMode.SUMMARIZE;
            }
            return UpdateValue.UpdateValueMode.NOME;
        }
    }

    /**
     * texture stays null until drawSelectTexture first reaches this entry, and from then on it is
     * reused.
     */
    private class SelectBackground{
        private int color;
        private float alpha;
        private Texture texture;

        SelectBackground(int color, float alpha){
            this.color = color;
            this.alpha = alpha;
        }
    }
}

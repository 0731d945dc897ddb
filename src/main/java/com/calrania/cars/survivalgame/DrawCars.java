/*
 * Runs the survival-mode cars: it builds the shuffled pool of car pairs, lays out horizontal
 * tracks with alternating directions, and spawns pairs onto the least crowded tracks while there
 * is room. Each update moves cars by a smoothed, possibly braked step, turns the shared wheel
 * textures, and passes a car that its track reports as out on to the next track. Matched pairs
 * leave the live map for a fading list, where they slow and fade until they are dropped. gameData
 * must be set before prepareToDraw runs, and the game ends once no car is fading and every
 * available pair is removed.
 */
package com.calrania.cars.survivalgame;

import android.os.SystemClock;

import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.Direction;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.util.TextureCache;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawCars extends DrawObject {
    private final BrakeCarsController brakeCarsController = new BrakeCarsController();
    private List<TrackCars> tracks = new ArrayList<>();
    private DataGameSurvival gameData;
    /**
     * Fading cars that removeTexture has taken out of the map; copy-on-write iteration lets draw
     * and update walk a snapshot while pairs are added.
     */
    private final CopyOnWriteArrayList<CarTexture> objectRemove = new CopyOnWriteArrayList<CarTexture>();
    private Random random = new Random();
    private Size carSize;
    private WheelTexture wheelRight;
    private WheelTexture wheelLeft;
    /**
     * Running sum of raw steps; together with counterUpdate it yields the mean step that update
     * uses.
     */
    private float allSteps;
    private int counterUpdate;
    private float wheelLength;
    /**
     * Queue of car descriptions not yet on screen, two per pair, filled in prepareToDraw and
     * drained two at a time by createPairsTexture.
     */
    private List<DataTextureSurvival> textureDataList = new ArrayList<>();
    private int countTracks;
    private int maxCarOnTrack;
    private short carsCreated;
    /**
     * Last object id handed out; ids start at 1 and only grow, so every car description gets its
     * own id.
     */
    private short plusCounterObjectId;

    DrawCars(ConcurrentHashMap<ObjectID, Texture> textureMap, EventDrawListener eventDrawListener) {
        super(textureMap, null, eventDrawListener);
    }

    @Override
    public void draw() {
        drawSelectTexture();
        for (Texture texture : textureMap.values()) {
            CarTexture car = (CarTexture) texture;
            TrackCars track = car.getTrack();
            // A car its track reports as out is not drawn; the next update moves it to another
            // track.
            if (track.isCarOutOnTrack(car))continue;
            car.draw();
            Direction direction = car.getDirection();
            if (direction == Direction.RIGHT){
                car.drawWheels(wheelRight);
            } else if (direction == Direction.LEFT){
                car.drawWheels(wheelLeft);
            }
        }
        for (CarTexture car : objectRemove) {
            car.draw();
            // A fading car that has its own wheel texture draws that; otherwise it borrows the
            // shared wheel of its direction for this frame.
            if (car.isPreparedToRemove()) {
                car.drawWheels();
            }else{
                Direction direction = car.getDirection();
                if (direction == Direction.RIGHT){
                    car.drawWheels(wheelRight);
                } else if (direction == Direction.LEFT){
                    car.drawWheels(wheelLeft);
                }
            }
        }
        // The game ends only when nothing is still fading and the removed pair count equals the
        // available count; the event goes out in the same call, and onDrawFrame then skips this
        // object.
        if (objectRemove.isEmpty()) {
            if (gameData.getCarsPairsAvailable() == gameData.getCarsPairsRemoved()){
                readyToDestroy();
            }
        }
        if (isReadyToDestroy()) {
            eventDrawListener.eventDrawObject(ConstShort.ALL_PAIRS_FOUND);
        }
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);
        textureMap.clear();
        // Only pairs not yet removed are built, so a resumed game keeps its progress.
        short carsPairsCreated = (short) (gameData.getCarsPairsAvailable() - gameData.getCarsPairsRemoved());
        List<DataTextureSurvival> originData = ResourceTexturesSurvival.getInstance().getTexturesData();
        for (short i = 0 ; i < carsPairsCreated; i++){
            // Each pair picks a random source texture and makes two copies with fresh ids; copies
            // of one texture form a match.
            DataTextureSurvival textureData = originData.get(random.nextInt(originData.size()));
            for (short j = 0; j < 2; j++){
                DataTextureSurvival dataTextureSurvival = new DataTextureSurvival(textureData);
                dataTextureSurvival.setObjectId(new ObjectID(++plusCounterObjectId));
                textureDataList.add(dataTextureSurvival);
            }
        }
        Collections.shuffle(textureDataList);
        countTracks = TrackCars.MAX_TRACKS_LANDSCAPE;
        maxCarOnTrack = TrackCars.MAX_CARS_ON_TRACK_LANDSCAPE;
        // Portrait surfaces use the portrait track and car limits.
        if (surfaceSize.getHeight() > surfaceSize.getWidth()){
            countTracks = TrackCars.MAX_TRACKS_PORTRAIT;
            maxCarOnTrack = TrackCars.MAX_CARS_ON_TRACK_PORTRAIT;
        }
        float trackWidth = surfaceSize.getWidth();
        // Tracks share the height left after the road, so 3 tracks on 1000 px with a 40 px road
        // are 320 px each.
        float trackHeight = (surfaceSize.getHeight() - TrackCars.getRoadHeight()) / countTracks;
        TrackCars.setDistance(Math.max(trackWidth, trackHeight) / 10);
        float offsetY = 0;
        short idTrack = 0;
        for (short i = 0; i < countTracks; i++){
            // Even-indexed tracks run left and odd ones right, stacked downward from y = 0.
            Direction direction = i % 2 == 0 ? Direction.LEFT : Direction.RIGHT;
            TrackCars trackCars = new TrackCars(new ObjectID(++idTrack), direction, new Size(trackWidth, trackHeight), new Position(0, offsetY));
            tracks.add(trackCars);
            offsetY += trackHeight;
        }
        // Cars take 90% of the view's object size.
        carSize = new Size(objectSize.getWidth() *0.9f , objectSize.getHeight() *0.9f);
        int wheelTextureId = TextureCache.loadTexture(resources, R.drawable.wheel);
        float wheelDiameter;
        wheelDiameter = carSize.getWidth() * 0.12f;
        if (surfaceSize.getHeight() > surfaceSize.getWidth()){
            wheelDiameter = carSize.getWidth() * 0.095f;
        }
        Size wheelSize = new Size(wheelDiameter, wheelDiameter);
        wheelRight = new WheelTexture(wheelTextureId, surfaceSize, wheelSize);
        wheelLeft = new WheelTexture(wheelTextureId, surfaceSize, wheelSize);
        // Wheel circumference, which update uses to turn distance travelled into degrees of
        // rotation.
        wheelLength = (float) (wheelDiameter * Math.PI);
        // Speed in pixels per second: 70% of the longer screen side, scaled by the level's
        // multiplier.
        TrackCars.setStep(Math.max(surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.7f * gameData.getMultiplierStep());
        readyToDraw();
        eventDrawListener.eventDrawObject(ConstShort.STARTED_SURVIVAL_GAME);
    }

    @Override
    public void update(int deltaTime) {
        float seconds = deltaTime / 1000.0f;
        float step = seconds * TrackCars.getStep();
        allSteps += step;
        // average step over all updates smooths out frame time jitter
        step = allSteps / ++counterUpdate;
        if (brakeCarsController.isActivated()){
            step = brakeCarsController.getStep(step);
        }
        // Degrees for rolling the step along the circumference; a 10 px wheel (about 31.4 px
        // around) moving 15.7 px turns 180 degrees.
        float rotate = 360 * step / wheelLength;
        // The two shared wheels spin opposite ways to match the direction of travel.
        wheelLeft.rotate(-1 * rotate, false);
        wheelRight.rotate(rotate, false);
        for (Texture texture : textureMap.values()) {
            CarTexture car = (CarTexture) texture;
            TrackCars track = car.getTrack();
            if (track.isCarOutOnTrack(car)) {
                track.removeCar(car);
                // The car moves to the next track by id and skips movement this update.
                TrackCars nextTrack = getNextTrack(track.getId());
                nextTrack.addCarOnTrack(car);
                car.setTrack(nextTrack);
                continue;
            }
            Direction direction = track.getDirection();
            if (direction == Direction.LEFT){
                car.moveToLeft(step);
            }else if (direction == Direction.RIGHT){
                car.moveToRight(step);
            }
            car.updateWheelsPosition();
        }
        Iterator<CarTexture> iterator = objectRemove.iterator();
        List<CarTexture> remove = new ArrayList<>();
        while (iterator.hasNext()){
            CarTexture car = iterator.next();
            Direction direction = car.getDirection();
            // When a car first fades it gets its own wheel texture, started from the rotation of
            // the shared wheel for its direction.
            if (!car.isPreparedToRemove()){
                int wheelAlphaTextureId = TextureCache.loadTexture(resources, R.drawable.wheel_alpha);
                WheelTexture wheel = new WheelTexture(wheelAlphaTextureId, surfaceSize, wheelLeft.getTextureSize());
                wheel.setBackgroundColor(0,0,0, 1);
                wheel.setRotationMatrix(direction == Direction.RIGHT? wheelRight.getRotationMatrix() : wheelLeft.getRotationMatrix());
                car.setWheelTexture(wheel);
                car.preparedToRemove();
            }
            if (direction == Direction.LEFT){
                // Speed is scaled by alpha, so a car slows as it fades.
                car.moveToLeft(step * car.getAlpha());
            }else if (direction == Direction.RIGHT){
                car.moveToRight(step * car.getAlpha());
            }
            car.updateWheelsPosition();
            float alpha = car.getAlpha();
            // A car is dropped once its alpha reaches zero; each update lowers alpha by 0.01, so
            // from 1 that takes roughly a hundred updates.
            if (alpha <= 0) {
                remove.add(car);
            }
            car.setAlpha(alpha - 0.01f);
        }
        // Removal happens after iteration so the loop does not change the list it walks.
        for (CarTexture texture : remove) {
            objectRemove.remove(texture);
        }
        // Cars on screen are those created minus twice the removed pairs; while that is below the
        // track capacity and descriptions remain, one more pair is spawned, so with capacity 12
        // and 11 on screen it reaches 13.
        if ((carsCreated - gameData.getCarsPairsRemoved() * 2 ) < (maxCarOnTrack * countTracks) && !textureDataList.isEmpty()){
            createPairsTexture();
        }
    }

    private void createTexture(DataTextureSurvival dataTexture) {
        int resourceId = dataTexture.getResourceId();
        int textureId = TextureCache.loadTexture(resources, resourceId);
        ObjectID textureIdData = dataTexture.getTextureId();
        TrackCars track = dataTexture.getTrack();
        ObjectID objectID = dataTexture.getObjectId();
        WheelsPosition wheelsPositionRight = dataTexture.getWheelDataRight();
        WheelsPosition wheelsPositionLeft = dataTexture.getWheelDataLeft();
        CarTexture carTexture = new CarTexture(textureIdData, textureId, surfaceSize, carSize, track, objectID, wheelsPositionRight, wheelsPositionLeft);
        textureMap.put(objectID, carTexture);
        // The car is registered both for drawing and clicks and on its track; carsCreated feeds
        // the spawn check in update.
        track.addCarOnTrack(carTexture);
        carsCreated++;
    }

    private void createPairsTexture() {
        for (short i = 0; i < 2; i++){
            // Each car of the pair goes to the track with the fewest cars at that moment, so the
            // two may land on different tracks.
            TrackCars track = getFreeTrack();
            DataTextureSurvival dataTextureSurvival = getTextureData();
            dataTextureSurvival.setTrack(track);
            createTexture(dataTextureSurvival);
        }
    }

    /**
     * Track ids run from 1 upward while list indices start at 0, so tracks.get(id) is the next
     * track; the last id wraps to index 0. With 3 tracks, id 2 gives id 3 and id 3 gives id 1.
     */
    private TrackCars getNextTrack(ObjectID id) {
        TrackCars track;
        short shortId = id.toShort();
        if (shortId == tracks.size()){
            track = tracks.get(0);
        }else {
            shortId = id.toShort();
            track = tracks.get(shortId);
        }
        return track;
    }

    private DataTextureSurvival getTextureData() {
        // Returns null on an empty queue; createPairsTexture is reached only when update has
        // checked the queue is not empty.
        if (textureDataList.isEmpty())return null;
        return textureDataList.remove(random.nextInt(textureDataList.size()));
    }

    private TrackCars getFreeTrack() {
        // Picks the track with the fewest cars, keeping the earliest on a tie.
        TrackCars free = tracks.get(0);
        for (TrackCars track : tracks) {
            if (track.getQuantityCars() < free.getQuantityCars()){
                free = track;
            }
        }
        return free;
    }

    void removeTexture(ObjectID firstId, ObjectID secondId) {
        // The pair moves from the clickable map and its tracks to the fading list and is counted
        // as removed.
        CarTexture first = (CarTexture) textureMap.remove(firstId);
        CarTexture second = (CarTexture) textureMap.remove(secondId);
        first.getTrack().removeCar(first);
        second.getTrack().removeCar(second);
        objectRemove.add(first);
        objectRemove.add(second);
        gameData.plusCarsPairsRemoved();
    }

    void setGameData(DataGameSurvival gameData) {
        this.gameData = gameData;
        // Starting carsCreated at twice the removed pairs makes the on-screen count in update
        // begin at zero.
        carsCreated = (short) (gameData.getCarsPairsRemoved() * 2);
    }

    void activateBrakeCars() {
        brakeCarsController.activate();
    }

    void activateBrakeCars(short timeForSlowDown, short timeForAccelerate) {
        brakeCarsController.activate(timeForSlowDown, timeForAccelerate);
    }

    private class BrakeCarsController {
        private short timeAcceleration;
        private short timeInMillsSlowDown;
        private BrakeCars brakeCars;

        /**
         * Default brake: one second to slow down and one to speed up; a new BrakeCars restarts a
         * brake already running.
         */
        void activate(){
            timeInMillsSlowDown = 1000;
            timeAcceleration = 1000;
            brakeCars = new BrakeCars();
        }

        void activate(short timeForSlowDown, short timeForAccelerate){
            timeInMillsSlowDown = timeForSlowDown;
            timeAcceleration = timeForAccelerate;
            brakeCars = new BrakeCars();
        }

        boolean isActivated(){
            return brakeCars != null && !brakeCars.isEnd();
        }

        float getStep(float step){
            step = brakeCars.getStep(step);
            // When the brake finishes it is cleared and BRAKE_CARS_END goes to the listener.
            if (brakeCars.isEnd()){
                brakeCars = null;
                eventDrawListener.eventDrawObject(ConstShort.BRAKE_CARS_END);
            }
            return step;
        }

        private class BrakeCars {
            private short counter;
            private long nextStepTime;

            BrakeCars(){}

            // steps 0..100 slow the cars down, steps 101..200 accelerate them again
            float getStep(float step){
                long currentTime = SystemClock.uptimeMillis();
                // The counter advances at most once per call and only once the interval (total
                // time / 100, 10 ms for 1000) has passed, so the frame rate can stretch a brake;
                // the first call advances at once.
                if (this.counter <= 100){
                    if (currentTime > nextStepTime) {
                        nextStepTime = currentTime + (timeInMillsSlowDown / 100);
                        this.counter++;
                    }
                }else {
                    if (currentTime > nextStepTime) {
                        nextStepTime = currentTime + (timeAcceleration / 100);
                        this.counter++;
                    }
                }
                // At counter 50 the step is halved, at 100 it is zero, and from 101 to 200 it
                // climbs back to full.
                float x = step / 100;
                if (this.counter <= 100){
                    step = step - x * this.counter;
                }else {
                    step =  x * (this.counter - 100);
                }
                return step;
            }

            boolean isEnd(){
                // Ends exactly at 200, after 100 slow-down and 100 speed-up ticks.
                return counter == 200;
            }
        }
    }
}

/*
 * Describes a car texture to build: the base texture id and resource, plus an optional track,
 * object id, wheel diameter and wheel anchors for each facing. The constructors fill different
 * subsets of these, and unset fields stay null or 0. The copy constructor and setters let one
 * description be reused with a different track or object id.
 */
package com.calrania.cars.survivalgame;

import com.calrania.cars.model.DataTexture;
import com.calrania.cars.model.ObjectID;

public class DataTextureSurvival extends DataTexture
{
    private TrackCars     track;
    private ObjectID      objectId;
    private float         wheelDiameter;
    private WheelsPosition wheelDataRight;
    private WheelsPosition wheelDataLeft;

    /**
     * Leaves track and objectId null and wheelDiameter 0.
     */
    DataTextureSurvival(ObjectID textureId, int resourceId,
                        WheelsPosition wheelDataRight, WheelsPosition wheelDataLeft)
    {
        super(textureId, resourceId);
        this.wheelDataRight = wheelDataRight;
        this.wheelDataLeft = wheelDataLeft;
    }

    /**
     * Leaves track and objectId null.
     */
    DataTextureSurvival(ObjectID textureId, int resourceId, float wheelDiameter,
                        WheelsPosition wheelDataRight, WheelsPosition wheelDataLeft)
    {
        super(textureId, resourceId);
        this.wheelDiameter = wheelDiameter;
        this.wheelDataRight = wheelDataRight;
        this.wheelDataLeft = wheelDataLeft;
    }

    /**
     * objectId is kept separate from the textureId given to super. wheelDiameter
     * stays 0.
     */
    DataTextureSurvival(ObjectID textureId, int resourceId, TrackCars track, ObjectID objectId,
                        WheelsPosition wheelDataRight, WheelsPosition wheelDataLeft)
    {
        super(textureId, resourceId);
        this.track = track;
        this.objectId = objectId;
        this.wheelDataRight = wheelDataRight;
        this.wheelDataLeft = wheelDataLeft;
    }

    /**
     * Copies field by field. Track, objectId and both WheelsPosition references end up shared with
     * the source rather than duplicated.
     */
    DataTextureSurvival(DataTextureSurvival other)
    {
        super(other.getTextureId(), other.getResourceId());
        this.track = other.track;
        this.objectId = other.objectId;
        this.wheelDiameter = other.wheelDiameter;
        this.wheelDataRight = other.wheelDataRight;
        this.wheelDataLeft = other.wheelDataLeft;
    }

    public ObjectID getObjectId() { return objectId; }

    TrackCars getTrack() { return track; }

    float getWheelDiameter() { return wheelDiameter; }

    WheelsPosition getWheelDataRight() { return wheelDataRight; }

    WheelsPosition getWheelDataLeft() { return wheelDataLeft; }

    /**
     * Replaces only this description's reference. A copy made earlier keeps its own track.
     */
    void setTrack(TrackCars track) { this.track = track; }

    /**
     * Replaces only this description's reference. A copy made earlier keeps its own object id.
     */
    void setObjectId(ObjectID objectId) { this.objectId = objectId; }
}

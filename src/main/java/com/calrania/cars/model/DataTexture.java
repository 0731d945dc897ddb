/*
 * Abstract pairing of an ObjectID naming a texture with the int resource id it loads from.
 */
package com.calrania.cars.model;

public abstract class DataTexture {
	// текстуры
	private ObjectID textureId;
	private int resourceId;

	public DataTexture(ObjectID textureId, int resourceId) {
		this.textureId = textureId;
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public ObjectID getTextureId() {
		return textureId;
	}

}

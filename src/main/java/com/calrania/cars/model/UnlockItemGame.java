/*
 * Describes an unlockable item: its ObjectID, a lock flag, the score needed to open it and an
 * image resource id. Only the lock flag can change after construction.
 */
package com.calrania.cars.model;

public class UnlockItemGame {
	private ObjectID objectId;
	private boolean isLock;
	// "Открыть" за
	private int needScore;
	private int imageResId;

	public UnlockItemGame(ObjectID objectId, boolean isLock, int needScore, int imageResId) {
		super();
		this.objectId = objectId;
		this.isLock = isLock;
		this.needScore = needScore;
		this.imageResId = imageResId;
	}

	public UnlockItemGame(UnlockItemGame item) {
		// Builds a fresh ObjectID from the short value, so the copy does not share the original's
		// id object.
		objectId = new ObjectID(item.objectId.toShort());
		isLock = item.isLock;
		needScore = item.needScore;
		imageResId = item.imageResId;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on objectId; the argument is cast directly, so an object of
		// another type throws ClassCastException.
		UnlockItemGame item = (UnlockItemGame) o;
		return item.getObjectId().equals(objectId);
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public ObjectID getObjectId() {
		return objectId;
	}

	public boolean isLock() {
		return isLock;
	}

	public int getNeedScore() {
		return needScore;
	}

	public int getImageResId() {
		return imageResId;
	}

}

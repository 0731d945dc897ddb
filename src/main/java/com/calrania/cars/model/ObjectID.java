package com.calrania.cars.model;

/**
 * Id of a game object or texture, held as a short. Two ids of one value are equal and hash
 * alike, so an id rebuilt from its stored short finds the same map entry.
 */
public class ObjectID {

	private final short id;

	public ObjectID(short id) {
		this.id = id;
	}

	public short toShort() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectID && ((ObjectID) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}

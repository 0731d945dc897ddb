/*
 * Holds a point's x and y coordinates, inherited from Position, plus a long time value; the copy
 * constructor duplicates all three fields.
 */
package com.calrania.cars.model;

public class ClickedPosition extends Position {

	private long time;

	public ClickedPosition() {

	}

	public ClickedPosition(float x, float y, long time) {
		super(x, y);
		this.time = time;
	}

	public ClickedPosition(ClickedPosition clickedPosition) {
		this.x = clickedPosition.x;
		this.y = clickedPosition.y;
		this.time = clickedPosition.time;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}

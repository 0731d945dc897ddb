package com.calrania.cars.model;

/**
 * Mutable x, y position. Equality is identity: a texture keeps one Position and moves it.
 */
public class Position {

	protected float x;
	protected float y;

	public Position() {

	}

	public Position(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

}

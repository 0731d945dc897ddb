/*
 * Holds a width and height that the setters change in place, so every holder of one Size sees each
 * change. The no-argument constructor leaves both at zero.
 */
package com.calrania.cars.model;

/**
 * Mutable width and height.
 */
public class Size {

	private float width;
	private float height;

	public Size() {

	}

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

}

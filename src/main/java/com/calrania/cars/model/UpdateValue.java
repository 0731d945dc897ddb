/*
 * Moves a float from a start value toward an end value, adding in SUMMARIZE mode or subtracting in
 * SUBTRACT mode. It moves by a fixed step or by a step per second scaled by elapsed time, and it
 * is clamped so it never passes the end value. isEnd reports when the end has been reached. In
 * NOME mode the value never changes and isEnd is always false.
 */
package com.calrania.cars.model;

public class UpdateValue {
	private UpdateValueMode mode;
	private final float startValue;
	private float currentValue;
	private final float endValue;
	private float step;

	public UpdateValue(UpdateValueMode mode, float startValue, float endValue, float step) {
		this.mode = mode;
		this.startValue = startValue;
		this.currentValue = startValue;
		this.endValue = endValue;
		this.step = step;
	}

	public float getStartValue() {
		return startValue;
	}

	public float getEndValue() {
		return endValue;
	}

	public float getStep() {
		return step;
	}

	public float getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(float currentValue) {
		this.currentValue = currentValue;
	}

	public UpdateValueMode getMode() {
		return mode;
	}

	public boolean isEnd() {
		boolean b1 = mode == UpdateValueMode.SUBTRACT && currentValue <= endValue;
		boolean b2 = mode == UpdateValueMode.SUMMARIZE && currentValue >= endValue;
		return b1 || b2;
	}

	public float update() {
		return update(step);
	}

	/**
	 * Return changed value;
	 * 
	 * @param elapsedMillis
	 *            - по прошедшему времени
	 * @return
	 */
	public float update(int elapsedMillis) {
		// Treats step as a rate per second: with a step of 50 and 200 ms elapsed, the change is 50
		// * 0.2 = 10.
		float up = step * (elapsedMillis / 1000f);
		return update(up);
	}

	/**
	 * Returns the change actually applied. When the full step would pass the end, it is cut to the
	 * remaining distance. For example, in SUBTRACT mode with a current value of 3, an end of 0 and
	 * dv of 5, dv becomes 3, the current value becomes 0 and 3 is returned.
	 */
	private float update(float dv) {
		if (mode == UpdateValueMode.SUBTRACT) {
			if (currentValue - dv <= endValue)
				dv = currentValue - endValue;
			currentValue -= dv;
		} else if (mode == UpdateValueMode.SUMMARIZE) {
			if (currentValue + dv >= endValue)
				dv = endValue - currentValue;
			currentValue += dv;
		}
		return dv;
	}

	public static enum UpdateValueMode {
		NOME, SUMMARIZE, SUBTRACT;
	}
}

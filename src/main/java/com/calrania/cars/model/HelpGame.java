package com.calrania.cars.model;

/**
 * One abstract hook and no state of its own.
 */
public abstract class HelpGame {
	/**
	 * this's help! Use this method and initializing all value of Data Model
	 * Game!
	 * 
	 * @param level
	 */
	public abstract void initDefaultValue(int level);
}

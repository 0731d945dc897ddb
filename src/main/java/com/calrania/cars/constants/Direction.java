package com.calrania.cars.constants;

/**
 * Direction of a move or of a path step; NONE is a path's start.
 */
public enum Direction {
    NONE, UP, DOWN, LEFT, RIGHT
}

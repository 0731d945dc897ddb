/*
 * An ArrayList of DirectionClassical values whose remove(Object) override just delegates to
 * ArrayList.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.DirectionClassical;

import java.util.ArrayList;

public class RandomDirection extends ArrayList<DirectionClassical> {

    @Override
    public boolean remove(Object o) {
        return super.remove(o);
    }
}

/*
 * Callbacks for the two outcomes of a confirmation dialog, implemented by the host activity.
 */
package com.calrania.cars.dialog;

public interface DialogListener {
    void clickedPositiveButton();

    void clickedNegativeButton();
}

package com.calrania.cars.classicalgame;

import com.calrania.cars.model.HelpGame;

public class HelpGameClassical extends HelpGame {

    private short quantityHint;
    private short quantityRefresh;

    private static final short DEFAULT_QUANTITY_HELP = 3;
    private static final short MIN_QUANTITY_HELP = 1;

    private static final short DEFAULT_QUANTITY_REFRESH = 2;
    private static final short MIN_QUANTITY_REFRESH = 1;

    public HelpGameClassical() {
    }

    public HelpGameClassical(short quantityHint, short quantityRefresh) {
        this.quantityHint = quantityHint;
        this.quantityRefresh = quantityRefresh;
    }

    public short getQuantityHint() {
        return quantityHint;
    }

    public short getQuantityRefresh() {
        return quantityRefresh;
    }

    public void setQuantityHint(short quantityHint) {
        this.quantityHint = quantityHint;
    }

    public void setQuantityRefresh(short quantityRefresh) {
        this.quantityRefresh = quantityRefresh;
    }

    /**
     * level 0 resets both counts to the defaults: 3 hints and 2 refreshes. Any other value
     * keeps the stored counts and only raises a zero or negative count to 1, so at least one of
     * each stays available.
     */
    @Override
    public void initDefaultValue(int level) {
        if (level == 0) {
            quantityHint = DEFAULT_QUANTITY_HELP;
            quantityRefresh = DEFAULT_QUANTITY_REFRESH;
        } else {
            if (quantityHint <= 0) {
                quantityHint = MIN_QUANTITY_HELP;
            }

            if (quantityRefresh <= 0) {
                quantityRefresh = MIN_QUANTITY_REFRESH;
            }
        }
    }
}

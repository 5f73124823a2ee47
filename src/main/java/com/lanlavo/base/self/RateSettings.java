package com.lanlavo.base.self;

import java.util.Arrays;
import java.util.List;

/**
 * When the rate dialog is offered after saving.
 */
public class RateSettings {
    /**
     * Save counts at which the share screen shows the rate dialog, until the user has rated.
     */
    public static final List<Integer> SAVE_COUNTS = Arrays.asList(2, 5, 10, 20);
}

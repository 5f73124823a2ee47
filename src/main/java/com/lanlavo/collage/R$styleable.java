/*
 * Exposes two static final int arrays of eight entries each. The private constructor keeps other
 * classes from creating instances.
 */
package com.lanlavo.collage;

public final class R$styleable {
    public static final int[] attrIdsPrimary = new int[]{16843003, 16843004, 16843006, 16843009, 16843051, 16843313, 2130903382, 2130903383};
    public static final int[] attrIdsSecondary = new int[]{16842930, 16843049, 2130903373, 2130903375, 2130903376, 2130903379, 2130903380, 2130903381};

    private R$styleable() {
    }
}

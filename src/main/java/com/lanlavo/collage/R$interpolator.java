/*
 * No members here; the private constructor prevents instances from outside the class.
 */
package com.lanlavo.collage;

public final class R$interpolator {
    private R$interpolator() {
    }
}

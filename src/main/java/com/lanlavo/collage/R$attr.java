/*
 * No fields or methods; the private constructor blocks instances from other classes.
 */
package com.lanlavo.collage;

public final class R$attr {
    private R$attr() {
    }
}

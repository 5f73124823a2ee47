/*
 * Holds nothing; only a private constructor, so outside classes cannot create one.
 */
package com.lanlavo.collage;

public final class R$style {
    private R$style() {
    }
}

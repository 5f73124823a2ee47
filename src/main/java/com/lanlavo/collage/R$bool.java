/*
 * Holds nothing; its private constructor keeps other classes from constructing it.
 */
package com.lanlavo.collage;

public final class R$bool {
    private R$bool() {
    }
}

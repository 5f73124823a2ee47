/*
 * Holds no constants, and the private constructor blocks any instantiation.
 */
package com.lanlavo.image;

public final class R$bool {
    private R$bool() {
    }
}

/*
 * Empty class; only a private constructor, so other code cannot instantiate it.
 */
package com.lanlavo.collage;

public final class R$mipmap {
    private R$mipmap() {
    }
}

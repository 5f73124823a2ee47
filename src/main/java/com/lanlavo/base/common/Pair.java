/*
 * Both fields are final, so a and b cannot be reassigned after construction.
 */
package com.lanlavo.base.common;

/**
 * Two values, a and b.
 */
public class Pair<A, B> {
    public final A a;
    public final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }
}

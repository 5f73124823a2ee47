/*
 * Adds nothing to Pair, so it can be passed wherever a Pair is expected.
 */
package com.lanlavo.base.common;

/**
 * The same two-value holder as Pair, under the name ItemListFactory returns.
 */
public class ValuePair<A, B> extends Pair<A, B> {
    public ValuePair(A a, B b) {
        super(a, b);
    }
}

/*
 * Callback through which a computed conversion multiplier and its row label reach the screen.
 */
package com.meldelio.rchelitoolbox2.unitsConverter;

public interface OnMultiplierListener {
    void getMultiplier(Object multiplier, Object rowLabel);
}

/*
 * All eleven values are at least 640, so the leading run the dialog lists is the whole array.
 */
package com.lanlavo.base.self;

/**
 * Output sizes (longest side in pixels) offered by the settings size dialog, in descending order.
 * The dialog lists the leading run of values of at least 640.
 */
public class SizeOptions {
    public static final int[] sizes = {2560, 2048, 1920, 1600, 1440, 1280, 1080, 960, 800, 720, 640};
}

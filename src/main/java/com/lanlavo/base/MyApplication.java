package com.lanlavo.base;

/**
 * The base Application that the app's own Application extends. All of its work is AppHelper's,
 * which is the same object (AppHelper.getInstance()).
 */
public class MyApplication extends AppHelper {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvetec.infinitestudio.interpolators;

public class CustomLinearInterpolator {
}

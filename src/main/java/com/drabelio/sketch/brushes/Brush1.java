/*
 * Declares an empty public class with no fields or methods.
 */
package com.drabelio.sketch.brushes;

public class Brush1 {}

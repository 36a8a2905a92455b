/*
 * Declares an empty class with no members that extends nothing.
 */
package com.dalvetec.infinitestudio.sketchbook.guides;

public class PathGuide {
}

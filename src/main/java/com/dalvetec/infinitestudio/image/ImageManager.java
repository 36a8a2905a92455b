/*
 * Keeps one image URI in a static field that any code in the process can read and overwrite.
 */
package com.dalvetec.infinitestudio.image;

public class ImageManager {

    public static String imageUri = "";

}

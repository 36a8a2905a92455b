/*
 * Subclass of GoogleImageSearch that declares no members of its own.
 */
package com.dalvetec.painter;

import com.dalvetec.infinitestudio.GoogleImageSearch;

public class PainterImageSearch extends GoogleImageSearch {

}

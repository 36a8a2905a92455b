/*
 * Subclass of OnlineGallery that adds no members, so it inherits everything.
 */
package com.dalvetec.painter;

import com.dalvetec.infinitestudio.OnlineGallery;

public class PainterOnlineGallery extends OnlineGallery{

}

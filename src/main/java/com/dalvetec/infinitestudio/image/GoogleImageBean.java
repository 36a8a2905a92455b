/*
 * A plain getter/setter bean holding a thumbnail URL and a full-image URL, both null until set.
 */
package com.dalvetec.infinitestudio.image;

public class GoogleImageBean
{
    /**
     * Package-private, unlike imageUrl, so code in this package can also read or write it
     * directly.
     */
    String thumbUrl;
    public String getThumbUrl()
    {
        return thumbUrl;
    }
    public void setThumbUrl(String url)
    {
        thumbUrl = url;
    }
    private String imageUrl;
    public String getImageUrl()
    {
        return imageUrl;
    }
    public void setImageUrl(String url)
    {
        imageUrl = url;
    }
}

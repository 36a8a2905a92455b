package com.pelsanor.googlesearchexample.adapters;

public class GoogleImageBean {


	/**
	 * Thumbnail url, shown in image lists; the full image url is kept separately.
	 */
	String thumbUrl; //Contains the url of the thumbnail files, for image list

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}


	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}

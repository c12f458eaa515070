/*
 * Pairs a content string with a url string. Both are null until set, and neither is validated.
 */
package com.elvivio.boluojie.entity;

public class ShareFormatInfo extends Entity {

	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}

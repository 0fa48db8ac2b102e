package com.adsmogo.model.obj;

/**
 * One WeiQian ad from its API: the type (text, image, html, ...), the content, where a click goes
 * and the beacon addresses for view and click counts.
 */
public class WeiQian {
	/**
	 * All fields start null and stay null when the API answer lacks them. type tells which of
	 * headline, body and url the ad uses.
	 */
	private String type;
	private String headline;
	private String body;
	private String url;
	private String clickUrl;
	private String beaconsViewUrl;
	private String beaconsClickUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The image (text, image ads) or page (others) of the ad. */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Where a click goes. */
	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getBeaconsViewUrl() {
		return beaconsViewUrl;
	}

	public void setBeaconsViewUrl(String beaconsViewUrl) {
		this.beaconsViewUrl = beaconsViewUrl;
	}

	public String getBeaconsClickUrl() {
		return beaconsClickUrl;
	}

	public void setBeaconsClickUrl(String beaconsClickUrl) {
		this.beaconsClickUrl = beaconsClickUrl;
	}
}

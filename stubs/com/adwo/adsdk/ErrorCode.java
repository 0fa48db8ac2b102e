/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

/** Why a request failed. */
public class ErrorCode {
	private final int code;
	private final String text;

	ErrorCode(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getErrorString() {
		return code + " " + text;
	}
}

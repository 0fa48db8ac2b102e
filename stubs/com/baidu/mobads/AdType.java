/* Stand-in for the ad network SDK in package com.baidu.mobads (an outside service, not rebuilt here). */
package com.baidu.mobads;

/** Ad styles an AdService can ask for. */
public enum AdType {
	TEXT,
	IMAGE
}

/* Stand-in for the ad network SDK in package com.allyes.a3.sdk.base (an outside service, not rebuilt here). */
package com.allyes.a3.sdk.base;

/** How an ad request ended. */
public enum StatusCode {
	SUCCESS,
	NO_AD
}

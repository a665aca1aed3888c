/* Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): it never fills an ad. */
package com.applovin.mediation;

public interface MaxAd {
}

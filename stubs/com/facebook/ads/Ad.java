// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (no registry here serves that SDK):
// the type the listeners receive.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which declares destroy().
 */
public interface Ad {
}

/*
 * Stand-in for the Facebook Audience Network ad SDK, which is not served here: only what the app
 * calls. No ad ever loads or shows.
 */
package com.facebook.ads;

public class AdError {
}

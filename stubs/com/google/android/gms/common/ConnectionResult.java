/*
 * Stand-in for Google Play services' ConnectionResult (Play Games is not served by the package
 * registries, and a sign-in service is not rebuilt here). Only what GameStatsActivity uses.
 */
package com.google.android.gms.common;

/** What a failed connection hands to the failure listener. */
public class ConnectionResult {
}

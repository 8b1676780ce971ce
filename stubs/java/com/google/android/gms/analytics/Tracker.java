// Stand-in for Google Analytics' Tracker (not served): the app only uses it as a type.
package com.google.android.gms.analytics;

public class Tracker {
}

// Stand-in for the debug bridge of the on-phone IDE (package com.aide.ui) that hands the app's log
// to that IDE. The IDE is a host program that is not here, so this does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String idePackage) {}
}

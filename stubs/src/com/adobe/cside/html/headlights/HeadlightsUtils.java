/*
 * Stand-in for the usage-analytics (Headlights) service, which is not part of this plug-in and is
 * not rebuilt here: it only prints each collection it is given as one line on standard output.
 */
package com.adobe.cside.html.headlights;

import java.util.ArrayList;

public class HeadlightsUtils {

	public static void LogCollection(String category, String subCategory, String event, String name, ArrayList<String> values) {
		System.out.println("Headlights " + category + "/" + subCategory + "/" + event + " " + name + "=" + values); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}

package com.adobe.cside.html.core;

import org.eclipse.osgi.util.NLS;

/**
 * Product-wide messages, filled by NLS from messages.properties beside this class.
 */
public class CoreMessages extends NLS {

	private static final String BUNDLE_NAME = "com.adobe.cside.html.core.messages"; //$NON-NLS-1$

	public static String CSIDE_project_name_formal;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
	}

	private CoreMessages() {
	}
}

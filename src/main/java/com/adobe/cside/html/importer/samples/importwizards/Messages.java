/*
 * Holds the localized strings used by the import wizard, its page and the import operation; the
 * static block fills each public static field at class load from the properties bundle named by
 * BUNDLE_NAME, matching keys to field names.
 */
package com.adobe.cside.html.importer.samples.importwizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.adobe.cside.html.importer.samples.importwizards.messages"; //$NON-NLS-1$

	public static String SamplesImportOperation_importingSamples;

	public static String SamplesImportOperation_importingSamplesError;
	
	public static String SamplesImportOperation_samplesNotFoundError;

	public static String SamplesImportOperation_invalidArchiveError;

	public static String SamplesImportOperation_downloadingSample;
	
	public static String SamplesImportPage_defaultSampleInfoText;

	public static String SamplesImportPage_desc;

	public static String SamplesImportPage_deselectAllButton;

	public static String SamplesImportPage_selectAllButton;

	public static String SamplesImportPage_title;

	public static String SamplesImportWizard_openDialogTitle;

	public static String SamplesImportWizard_overwriteProjectPrompt;

	public static String SamplesImportWizard_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because only the static fields are meant to be used.
	 */
	private Messages() {
	}
}

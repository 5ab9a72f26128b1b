/*
 * Eclipse plugin activator that holds the running instance in a static field from start until
 * stop. It offers static helpers for bundle resources, images, the active page and the plugin log.
 * Every helper except getImageDescriptor goes through getDefault, so they work only while the
 * plugin is started.
 */
package com.adobe.cside.html.importer.samples;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.adobe.cside.html.importer.samples";
	private static Activator plugin;

	/**
	 * FileLocator.find returns null when the path does not exist in this bundle.
	 */
	public static URL getAbsoluteUrl(String aBundleRelativePath) {
		return FileLocator.find(
				Activator.getDefault().getBundle(), 
				new Path(aBundleRelativePath),
				null);
	}	

	public static IWorkbenchPage getActivePage() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}


	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * A null message is replaced with "" so the Status is always built with a message.
	 */
	public static void logError(String aMessage, Throwable anException) {

		if (aMessage == null) {
			aMessage = "";
		}

		Status status = new Status(IStatus.ERROR, PLUGIN_ID, 0, aMessage, anException);
		Activator.getDefault().getLog().log(status);

	}

	public static void logMessage(String aMessage) {

		if (aMessage == null) {
			aMessage = "";
		}

		Status status = new Status(IStatus.INFO, PLUGIN_ID, 0, aMessage, null);
		Activator.getDefault().getLog().log(status);

	}
	
	/**
	 * The instance is published only after super.start succeeds, and it is cleared in stop before
	 * super.stop.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	
}

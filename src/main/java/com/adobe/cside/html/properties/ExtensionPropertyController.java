package com.adobe.cside.html.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Keeps a project's extension properties in the project's own settings, the project-scoped
 * preference node named after this package, so that they are stored in its .settings folder.
 */
public class ExtensionPropertyController {
	private static final String EXTENSION_NAME = "extensionName"; //$NON-NLS-1$

	private IEclipsePreferences preferences;
	private String extensionName;

	public ExtensionPropertyController(IProject project) {
		preferences = new ProjectScope(project).getNode(ExtensionPropertyController.class.getPackageName());
		// An imported sample's extension is named after its project.
		extensionName = project.getName();
	}

	public void storeProperties() throws CoreException {
		preferences.put(EXTENSION_NAME, extensionName);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(Status.error("Cannot store the extension properties", e)); //$NON-NLS-1$
		}
	}
}

/*
 * Builds a wizard page that stands in for the sample list when wizard setup fails, showing one
 * fixed message label and nothing to choose.
 */
package com.adobe.cside.html.importer.samples.importwizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ErrorPage extends WizardPage {
	protected ErrorPage() {
		super("Error"); //$NON-NLS-1$
		setTitle("An error occurred");
		setDescription("Unable to import remote samples");
		// Marked complete at once so Finish is enabled and can simply close the wizard.
		setPageComplete(true);
	}

	@Override
	public void createControl(Composite rootPanel) {
		Composite control = new Composite(rootPanel, SWT.NONE);
		setControl(control);
		
		Label errorLabel = new Label(control, SWT.LEFT);
		errorLabel.setText("An error occurred while initialising the samples import wizard, check your connection and try again later");
		errorLabel.pack();
	}
}

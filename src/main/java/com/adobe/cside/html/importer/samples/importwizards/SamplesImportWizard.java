/*
 * Sets up the samples import wizard and, on Finish, switches to a fixed perspective and runs
 * SamplesImportOperation for the checked samples in the wizard's container. init has to run before
 * addPages: it loads the sample configuration, and if that throws CoreException, addPages shows
 * ErrorPage instead of the sample list and Finish simply closes the wizard.
 */
package com.adobe.cside.html.importer.samples.importwizards;

import com.adobe.cside.html.core.CoreMessages;
import com.adobe.cside.html.importer.samples.Activator;
import com.adobe.cside.html.importer.samples.SampleDescriptor;
import com.adobe.cside.html.importer.samples.SampleProjectsConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class SamplesImportWizard extends Wizard implements IImportWizard {
	private static final String SAMPLE_IMPORT_ICON_URL = "icons/sample.gif"; //$NON-NLS-1$

	private SamplesImportWizardPage mainPage;
	private SampleProjectsConfig sampleProjectsConfig;
	
	/**
	 * Set in init; it decides both which page addPages adds and whether performFinish does
	 * anything.
	 */
	private boolean fErrorOccurred = false;

	@Override
	public void addPages() {
		super.addPages();
		
		if(fErrorOccurred) {
			addPage(new ErrorPage());
		}
		else {
			addPage(mainPage);
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setDefaultPageImageDescriptor(ImageDescriptor.createFromURL(Activator.getAbsoluteUrl(SAMPLE_IMPORT_ICON_URL)));
		setWindowTitle(Messages.bind(Messages.SamplesImportWizard_title, CoreMessages.CSIDE_project_name_formal));
		try {
			sampleProjectsConfig = new SampleProjectsConfig();
			mainPage = new SamplesImportWizardPage(sampleProjectsConfig, selection);
			setNeedsProgressMonitor(true);
		} catch (CoreException e) {
			fErrorOccurred = true;
		}
	}

	@Override
	public boolean performFinish() {
		if(fErrorOccurred) {
			return true;
		}
		// Called before the import starts, so the chosen sample names are logged even if the
		// import later fails.
		mainPage.logHeadlightsData();
		
		try {
			String perspectiveId = "com.adobe.cside.html.ui.CSIDEHTMLPerspective"; //$NON-NLS-1$
			IWorkbenchPage activePage= Activator.getActivePage();
			if (perspectiveId != null) {
				PlatformUI.getWorkbench().showPerspective(perspectiveId, activePage.getWorkbenchWindow());
			}
			
			SampleDescriptor[] checkedProjects = mainPage.getCheckedProjects();
			SamplesImportOperation importJob = new SamplesImportOperation(checkedProjects, getShell());
			// Runs the operation forked and cancellable; the call returns only after the operation
			// ends.
			getContainer().run(true, true, importJob);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			return false;
		} catch (OperationCanceledException e) {
			return false;
		} catch (WorkbenchException e) {
			return false;
		}

		return true;
	}

}

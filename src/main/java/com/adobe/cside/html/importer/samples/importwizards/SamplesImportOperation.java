/*
 * Downloads each chosen sample archive and unpacks it into a new workspace project, all inside one
 * workspace operation under a progress monitor. run walks the checked descriptors, expanding
 * multi-project samples into sub-projects, and passes each to downloadAndImport, which settles any
 * clash with an existing project, downloads, deletes the old project, then creates, opens and
 * fills the new one from the zip. The overwrite choice lives in fOverwrite for the whole run, so a
 * to-all answer covers every later clash. Overwrite questions run on the UI thread through the
 * shell's display.
 */
package com.adobe.cside.html.importer.samples.importwizards;

import com.adobe.awsi.ResponseNode;
import com.adobe.cside.html.importer.samples.Activator;
import com.adobe.cside.html.importer.samples.SampleDescriptor;
import com.adobe.cside.html.importer.samples.Utils;
import com.adobe.cside.html.properties.ExtensionPropertyController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;

@SuppressWarnings("restriction")
public class SamplesImportOperation implements IRunnableWithProgress {
	/**
	 * UNDECIDED means ask for each clashing project; ALL and NONE are lasting answers stored when
	 * the dialog's to-all buttons are pressed.
	 */
	private enum OverwriteType {UNDECIDED, ALL, NONE }

	/**
	 * The array is copied in the constructor, so later changes to the caller's array do not change
	 * which samples are imported; the descriptors themselves are shared.
	 */
	private SampleDescriptor[] fCheckedProjects;
	/**
	 * Parent for the overwrite dialog, and its display is used to run that dialog from the worker
	 * thread.
	 */
	private Shell fShell;
	private OverwriteType fOverwrite= OverwriteType.UNDECIDED;

	public SamplesImportOperation(SampleDescriptor[] checkedProjects, Shell shell) {
		fCheckedProjects = checkedProjects.clone();
		fShell = shell;
	}
	
	private OverwriteType getOverwriteApproach() {
		return fOverwrite;
	}

	private void setOverwriteApproach(OverwriteType approach) {
		fOverwrite = approach;
	}

	/**
	 * Wraps the loop in a workspace runnable so the resource changes of all imports happen as one
	 * workspace operation; a CoreException from it comes back as InvocationTargetException, the
	 * failure type run is allowed to throw.
	 */
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {
			@Override
			public void run(IProgressMonitor baseMonitor) throws CoreException {
				// One unit of work per checked sample; each sample gets a child of one unit, which
				// downloadAndImport splits further.
				SubMonitor workspaceMonitor = SubMonitor.convert(baseMonitor, Messages.SamplesImportOperation_importingSamples, fCheckedProjects.length);
				try {
					for (int i = 0; i < fCheckedProjects.length; i++) {
						SubMonitor subMonitor = workspaceMonitor.newChild(1);
						SampleDescriptor currentDescriptor = fCheckedProjects[i];
						try {
							// A multi-project sample is not downloaded itself; each sub-project
							// node becomes its own descriptor, and all of them share the sample's
							// one progress unit.
							if(!currentDescriptor.isMultiProjectSample()) {
								downloadAndImport(currentDescriptor, subMonitor);
							}
							else {
								for(ResponseNode currentSubProjectNode : currentDescriptor.getSubProjects()) {
									SampleDescriptor currentSubProjectDescriptor =  SampleDescriptor.createFrom(currentSubProjectNode);
									downloadAndImport(currentSubProjectDescriptor, subMonitor);
								}
							}
						}
						catch(InvocationTargetException ite) {
							Activator.logError("Error while importing sample", ite); //$NON-NLS-1$
						}//Due to one project failing to import, others should attempt to continue
					}
				} catch (InterruptedException exception) {
					throw new OperationCanceledException();
				}
			}
		};
		try {
			ResourcesPlugin.getWorkspace().run(workspaceRunnable, monitor);
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
		finally {
			List<String> list= new ArrayList<String>();
			for (int i= 0; i < fCheckedProjects.length; i++) {
				list.add(fCheckedProjects[i].getName());
			}
			Collections.sort(list);
			// In finally so the caller's monitor is finished whether the workspace run succeeds or
			// throws.
			monitor.done();
		}
	}
	
	/**
	 * Skips the sample when already cancelled or when an overwrite is declined. For an existing
	 * project the download comes first, so a failing download throws before the old project is
	 * touched. Progress is split 70 download, 5 refresh, 5 delete, or 80 download for a new
	 * project, and the remainder goes to createProjectAndImport.
	 */
	private void downloadAndImport(SampleDescriptor sampleDescriptor, SubMonitor mainMonitor) throws InvocationTargetException, InterruptedException {
		if(mainMonitor.isCanceled()) {
			return;
		}
		
		IProject projectHandle = getProject(sampleDescriptor.getName());
		try {
			if(projectHandle.exists()) {
				if(shouldWeContinue(sampleDescriptor.getName())) { //Don't overwrite yet, first download
					downloadSample(sampleDescriptor, mainMonitor.newChild(70));
					if(mainMonitor.isCanceled()) {
						return;
					}
					mainMonitor.subTask("Deleting existing project "+sampleDescriptor.getName()); //$NON-NLS-1$
					Activator.logMessage("About to delete and replace existing project "+sampleDescriptor.getName()); //$NON-NLS-1$
					projectHandle.refreshLocal(IResource.DEPTH_INFINITE, mainMonitor.newChild(5));
					// The first true also deletes the project's files on disk and the second
					// forces past out-of-sync resources, so a new project can be created under the
					// same name.
					projectHandle.delete(true, true, mainMonitor.newChild(5));
				}
				else { //If shouldn't continue return without doing anything
					return;
				}
			}
			else { //If Project didn't exist yet, then downloading/creation will work fine
				downloadSample(sampleDescriptor, mainMonitor.newChild(80));
				if(mainMonitor.isCanceled()) {
					return;
				}
			}
			
			// Reached only after a completed download and, for an existing project, after it was
			// deleted.
			createProjectAndImport(sampleDescriptor.getName(), sampleDescriptor.getOwnLocalArchivePath(), mainMonitor);
		} catch (CoreException e) {
			// Wrapped so the per-sample catch in run logs it and moves on to the next sample.
			throw new InvocationTargetException(e);
		}
		mainMonitor.done();
	}

	/**
	 * Only sets the sub-task label; no progress is reported while downloadOwnCode runs.
	 */
	private void downloadSample(SampleDescriptor sampleDescriptor, SubMonitor subMonitor) throws CoreException {
		subMonitor.subTask(Messages.bind(Messages.SamplesImportOperation_downloadingSample, sampleDescriptor.getName()));
		sampleDescriptor.downloadOwnCode();
		subMonitor.done();
	}

	/**
	 * Returns a handle whether or not such a project exists; callers check exists themselves.
	 */
	private IProject getProject(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * With no lasting answer it asks the user. Yes and No apply to this project only, while Yes to
	 * All and No to All also store ALL or NONE so later clashes are not asked. A dialog closed
	 * without a button gives CANCEL_ID, which falls to the last branch and skips the project.
	 */
	private boolean shouldWeContinue(String projectName) {
		switch (getOverwriteApproach()) {
		case ALL :
			return true;
		case NONE :
			return false;
		case UNDECIDED : //Query user
			int dialogResponse = showOverwriteDialog(projectName);
			
			if(dialogResponse == IDialogConstants.NO_ID)
			{
				return false;
			}
			else if (dialogResponse == IDialogConstants.YES_ID){
				return true;
			}
			else if(dialogResponse == IDialogConstants.NO_TO_ALL_ID) {
				setOverwriteApproach(OverwriteType.NONE);
				return false;
			}
			else if(dialogResponse == IDialogConstants.YES_TO_ALL_ID) {
				setOverwriteApproach(OverwriteType.ALL);
				return true;
			}
			else
			{
				return false;
			}
		}
		Activator.logMessage("Assertion: Should be unreachable");
		return false;
	}

	/**
	 * Runs the dialog synchronously on the UI thread and passes the answer out through a
	 * one-element array, since the anonymous Runnable cannot assign a local. The dialog returns
	 * the index of the pressed button, which ids maps back to an IDialogConstants id; for example
	 * index 1 gives YES_TO_ALL_ID.
	 */
	private int showOverwriteDialog(final String projectName) {
		final int result[] = { 1 };
		fShell.getDisplay().syncExec(new Runnable() {
			public void run() {
				String title = Messages.SamplesImportWizard_openDialogTitle;
				String message = Messages.bind(Messages.SamplesImportWizard_overwriteProjectPrompt, projectName);
				String[] buttons = new String[4];
				int[] ids = new int[4];
				buttons[0] = IDialogConstants.YES_LABEL;
				ids[0] = IDialogConstants.YES_ID;
				buttons[1] = IDialogConstants.YES_TO_ALL_LABEL;
				ids[1] = IDialogConstants.YES_TO_ALL_ID;
				buttons[2] = IDialogConstants.NO_LABEL;
				ids[2] = IDialogConstants.NO_ID;
				buttons[3] = IDialogConstants.NO_TO_ALL_LABEL;
				ids[3] = IDialogConstants.NO_TO_ALL_ID;
				// The last argument, 0, makes the Yes button the default.
				MessageDialog dialog = new MessageDialog(fShell, title, null, message, MessageDialog.QUESTION, buttons, 0);
				int dialogResult = dialog.open();
				// A dialog closed without pressing a button returns -1, which is mapped to
				// CANCEL_ID.
				if (dialogResult == -1) {
					result[0] = IDialogConstants.CANCEL_ID;
				} else {
					result[0] = ids[dialogResult];
				}
			}
		});
		return result[0];
	}
	
	/**
	 * Creates and opens the project before importing so the archive's files can be created inside
	 * it; progress splits 50 for creation and 50 for the import, while opening reports none. The
	 * properties are stored after the files are in place.
	 */
	private void createProjectAndImport(String projectName, File archiveFile, SubMonitor parentMonitor) throws CoreException, InvocationTargetException, InterruptedException {
		IProject projectHandle = getProject(projectName);
		
		projectHandle.create(parentMonitor.newChild(50));
		projectHandle.open(new NullProgressMonitor());
		importSingleProjectFromArchive(parentMonitor.newChild(50), archiveFile, projectHandle.getName(), projectHandle.getFullPath());
		
		new ExtensionPropertyController(projectHandle).storeProperties();
		
		parentMonitor.done();
	}
	
	/**
	 * Copies every entry of the zip, starting from its root, into containerPath; OverwriteStrategy
	 * answers ALL to each clash, so the import never stops to ask. The zip is closed in finally
	 * even when the import throws.
	 */
	private void importSingleProjectFromArchive(IProgressMonitor monitor, File archiveFile, String projectName, IPath containerPath) throws CoreException, InvocationTargetException, InterruptedException {
		ZipFile zipFile = getZipFile(archiveFile, projectName);
		ZipFileStructureProvider structureProvider = new ZipFileStructureProvider(zipFile);
		
		IOverwriteQuery overwriteStrategy = new OverwriteStrategy();
		ImportOperation importOp = new ImportOperation(containerPath, structureProvider.getRoot(), structureProvider,
				overwriteStrategy);
		try {
			importOp.run(monitor);
		}
		finally {
			try {
				zipFile.close();
			} catch (IOException e) {
				// The import has already read what it could; a failed close loses nothing.
			}
		}
		
		Activator.logMessage("Imported sample project "+projectName); //$NON-NLS-1$
	}
	
	/**
	 * ZipException is caught first because it is a subclass of IOException; an archive that is not
	 * a valid zip and one that cannot be read get different logged messages before
	 * Utils.throwOnException is called.
	 */
	private ZipFile getZipFile(File archiveFile, String projectName) throws CoreException {
		ZipFile retVal = null;
		try {
			retVal = new ZipFile(archiveFile);
		}
		catch(ZipException ze) {
			String message = Messages.bind(Messages.SamplesImportOperation_invalidArchiveError, projectName); 
			Activator.logError(message, ze);
			Utils.throwOnException(ze, message);
		} catch (IOException e) {
			String message = Messages.bind(Messages.SamplesImportOperation_samplesNotFoundError, archiveFile); 
			Activator.logError(message, e);
			Utils.throwOnException(e, message);
		}
		return retVal;
	}

	/**
	 * Clashes inside the freshly created project are always overwritten; whether to replace the
	 * project as a whole was already settled in shouldWeContinue.
	 */
	private class OverwriteStrategy implements IOverwriteQuery
	{
		@Override
		public String queryOverwrite(String pathString) {
			return ALL;
		}

	}
	
}

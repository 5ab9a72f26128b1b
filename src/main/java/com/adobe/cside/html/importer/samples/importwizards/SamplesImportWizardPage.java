/*
 * Builds the wizard page that lists the remote samples as a checkbox table, with Select All and
 * Deselect All buttons and a read-only text area that shows the description of the selected
 * sample. The rows come from the config passed in, read through getSampleDescriptors whenever the
 * viewer asks for its elements, and all rows start checked. Page completion follows the check
 * state: a check change marks the page complete only while at least one row is checked. The wizard
 * reads getCheckedProjects on Finish to build the import.
 */
package com.adobe.cside.html.importer.samples.importwizards;

import com.adobe.cside.html.headlights.HeadlightsUtils;
import com.adobe.cside.html.importer.samples.SampleDescriptor;
import com.adobe.cside.html.importer.samples.SampleProjectsConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SamplesImportWizardPage extends WizardPage {
	
	/**
	 * Source of the table rows; each getElements call reads the count and the entries from it
	 * again.
	 */
	private SampleProjectsConfig sampleProjectsConfig;
	
	private Composite rootContainer;
	private CheckboxTableViewer projectsList;
	
	private Text infoText;
	
	public SamplesImportWizardPage(SampleProjectsConfig sampleProjectsConfig, IStructuredSelection selection) {
		super(Messages.SamplesImportPage_title);
		this.sampleProjectsConfig = sampleProjectsConfig;
		
		setTitle(Messages.SamplesImportPage_title);
		setDescription(Messages.SamplesImportPage_desc);
	}

	/**
	 * Each button checks or unchecks every row programmatically, which fires no check-state event,
	 * so the page completion is set by hand in its listener.
	 */
	private void createButtonsPanel(Composite rootPanel) {

		Composite container = new Composite(rootPanel, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);


		Button button = new Button(container, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_BEGINNING));
		final SelectionAdapter allListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projectsList.setAllChecked( true);
				setPageComplete(true);
				// Clears any message currently shown on the page.
				SamplesImportWizardPage.this.setMessage(null);
			}
		};
		button.addSelectionListener( allListener);
		button.setText( Messages.SamplesImportPage_selectAllButton);
		button.setSelection(false);

		button = new Button(container, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_BEGINNING));

		final SelectionAdapter noneListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projectsList.setAllChecked( false);
				setPageComplete(false);
				SamplesImportWizardPage.this.setMessage(null);
			}
		};
		button.addSelectionListener( noneListener);
		button.setText( Messages.SamplesImportPage_deselectAllButton);
		button.setSelection(false);
	}

	/**
	 * Two-column grid with the list and the button panel side by side and the info text below
	 * them.
	 */
	@Override
	public void createControl(Composite parent) {
		rootContainer = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		rootContainer.setLayout(gridLayout);
		setControl(rootContainer);

		createProjectsList(rootContainer);

		createButtonsPanel(rootContainer);
		
		createProjectInfoArea(rootContainer);
	}
	
	private void createProjectInfoArea(Composite rootPanel) {
		infoText = new Text(rootPanel, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 10, 20);
		infoText.setLayoutData(gridData);
		
		infoText.setText(Messages.SamplesImportPage_defaultSampleInfoText);
	}
	
	/**
	 * The input is the page itself and the content provider ignores it, pulling rows from
	 * sampleProjectsConfig instead. setAllChecked comes after setInput so that the rows exist to
	 * be checked.
	 */
	private void createProjectsList(Composite rootPanel) {
		projectsList = CheckboxTableViewer.newCheckList(rootPanel, SWT.BORDER );
		projectsList.getControl().setLayoutData(
				new GridData( GridData.FILL_BOTH));

		projectsList.setContentProvider( new ProjectTableContentProvider());
		projectsList.setLabelProvider( new ProjectNameLabelProvider());
		projectsList.setInput( this);
		// ViewerSorter orders the rows by their label text, which is the sample name.
		projectsList.setSorter( new ViewerSorter());
		projectsList.setAllChecked( true);
		projectsList.addCheckStateListener(new CheckStateListener());
		projectsList.addSelectionChangedListener(new SelectionChangedListener());
	}

	/**
	 * Copies the checked elements into a typed array; System.arraycopy succeeds because every
	 * element is a SampleDescriptor, and a row of another type would cause ArrayStoreException.
	 */
	public SampleDescriptor[] getCheckedProjects() {
		Object[] checkedElements = projectsList.getCheckedElements();
		SampleDescriptor[] retVal = new SampleDescriptor[ checkedElements.length];
		System.arraycopy( checkedElements, 0, retVal, 0, checkedElements.length);
		return retVal;
	}
	
	/**
	 * A CoreException while reading stops the loop but keeps the samples read so far, so the table
	 * shows a partial list, or an empty one if the first read fails.
	 */
	private SampleDescriptor[] getSampleDescriptors() {
		List<SampleDescriptor> retVal = new ArrayList<SampleDescriptor>();
		try {
			int numberOfSamples = sampleProjectsConfig.getCount();
			for(int i = 0;i<numberOfSamples;i++) {
				retVal.add(sampleProjectsConfig.getNthProject(i));
			}	
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return retVal.toArray(new SampleDescriptor[0]);
	}

	/**
	 * Sends the names of the checked samples to HeadlightsUtils.LogCollection under fixed category
	 * strings.
	 */
	public void logHeadlightsData() {
		ArrayList<String> selectedSamples = new ArrayList<String>();
		SampleDescriptor[] samples = getCheckedProjects();
		for(SampleDescriptor sample: samples) {
			selectedSamples.add(sample.getName());
		}
		HeadlightsUtils.LogCollection("Wizard", "new_project", "new_project_from_remote", "selected_samples", selectedSamples);
	}
	
	private static final class ProjectNameLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			// The cast holds because the content provider only returns SampleDescriptor elements.
			return ((SampleDescriptor)element).getName();
		}
	}

	private final class ProjectTableContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Called by the viewer on setInput and on refresh, so each call reads the config
			// again.
			return getSampleDescriptors();
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}

	}
	
	/**
	 * Shows the description of the first selected row; an empty selection gives a null first
	 * element and leaves the text as it was.
	 */
	private final class SelectionChangedListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection ss = (IStructuredSelection)event.getSelection();
			SampleDescriptor descriptor = (SampleDescriptor)ss.getFirstElement();
			
			if(descriptor!=null) {
				infoText.setText(descriptor.getDescription());
			}
		}
	}
	
	private final class CheckStateListener implements ICheckStateListener {
		@Override
		public void checkStateChanged(CheckStateChangedEvent event) {
			// For example, unchecking the last checked row makes the page incomplete, which
			// disables Finish until a row is checked again.
			setPageComplete(projectsList.getCheckedElements().length > 0);
		}
	}
}

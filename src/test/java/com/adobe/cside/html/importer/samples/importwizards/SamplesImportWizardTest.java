/*
 * Opens the samples import wizard in a running workbench, with a RecordingServer serving an RSS
 * feed at ElementConstants.DEFAULT_PATH and zip archives. Finish is pressed with every sample
 * checked, and a polling timer answers any overwrite question. The tests check the sorted table of
 * checked samples, the lone error page when there is no feed, the perspective switch and stored
 * properties, overwrite answers, multi-project samples, and logging of a broken archive.
 */
package com.adobe.cside.html.importer.samples.importwizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.awsi.RecordingServer;
import com.adobe.cside.html.importer.samples.Activator;
import com.adobe.cside.html.importer.samples.ElementConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The wizard as File > Import makes it, against a samples server on port 80 that the hosts file
 * in the surefire argLine maps samples.example to.
 */
public class SamplesImportWizardTest {
	private static final String WIZARD_ID = "com.adobe.cside.html.importer.samples.importwizards.SamplesImportWizard";
	private static final String PERSPECTIVE_ID = "com.adobe.cside.html.ui.CSIDEHTMLPerspective";

	/**
	 * One server for the whole class; clean empties its files rather than restarting it.
	 */
	@ClassRule
	public static RecordingServer server = new RecordingServer(80);
	private WizardDialog dialog;

	/**
	 * Runs both before and after each test, so a dialog or project left by a failed test cannot
	 * leak into the next one.
	 */
	@Before
	@After
	public void clean() throws Exception {
		if (dialog != null) {
			dialog.close();
		}
		server.files.clear();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Content is deleted too, so a later import of the same name starts with no files on
			// disk.
			project.delete(true, true, null);
		}
	}

	private static String sample(String title, String fields) {
		return "<item><title>" + title + "</title><description>About " + title + "</description>"
				+ "<guid>" + title.hashCode() + "</guid>" + fields + "</item>";
	}

	/** A sample whose zip holds index.html with its title, served at /TITLE.zip. */
	private static String servedSample(String title) throws IOException {
		// Spaces become underscores, so "Alpha Sample" is served at /Alpha_Sample.zip.
		String path = "/" + title.replace(' ', '_') + ".zip";
		server.files.put(path, zip(title));
		return sample(title, "<link>" + ElementConstants.DEFAULT_HOST + path + "</link>");
	}

	private static byte[] zip(String title) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The single entry, index.html holding the title, is what assertImported compares with
			// the project name.
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(title.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static void serveFeed(String... items) {
		server.files.put(ElementConstants.DEFAULT_PATH, ("<rss version=\"2.0\"><channel><description>Samples</description>"
				+ String.join("", items) + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
	}

	private IWizard openWizard() throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
		window.getShell().forceActive();
		IWorkbenchWizard wizard = workbench.getImportWizardRegistry().findWizard(WIZARD_ID).createWizard();
		wizard.init(workbench, StructuredSelection.EMPTY);
		dialog = new WizardDialog(window.getShell(), wizard);
		// Without blocking, open returns at once, so the test can drive the page while the dialog
		// stays open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return wizard;
	}

	/** Presses Finish with every sample checked, answering each overwrite question; returns how many were asked. */
	private int finish(final String overwriteAnswer) throws Exception {
		IWizard wizard = openWizard();
		final Display display = Display.getCurrent();
		final int[] questions = { 0 };
		Runnable answerer = new Runnable() {
			public void run() {
				// Each shell titled like the overwrite question is counted and answered with the
				// button of the given label; with a null label the first button found is pressed.
				for (Shell shell : display.getShells()) {
					if (Messages.SamplesImportWizard_openDialogTitle.equals(shell.getText())) {
						questions[0]++;
						press(find(shell, Button.class, overwriteAnswer));
					}
				}
				// Reschedules itself every 50 ms, so questions are answered whenever the event
				// loop runs during performFinish.
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, answerer);
		try {
			assertTrue(wizard.performFinish());
		} finally {
			// A time of -1 cancels the pending timer, so no answerer outlives this call.
			display.timerExec(-1, answerer);
		}
		return questions[0];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Control control, Class<T> type, String text) {
		// Depth-first search that returns the first match; a non-null text is compared only as a
		// Button's label, so other types are searched with null.
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
			return (T) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	private static String contents(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void assertImported(String name) throws Exception {
		assertEquals(name, contents(project(name).getFile("index.html")));
	}

	private static IFile marker(String name) {
		return project(name).getFile("marker.txt");
	}

	@Test
	public void pageListsSortedCheckedSamplesAndShowsDescription() throws Exception {
		serveFeed(servedSample("Beta Sample"), servedSample("Alpha Sample"));
		SamplesImportWizardPage page = (SamplesImportWizardPage) openWizard().getPages()[0];
		Composite control = (Composite) page.getControl();
		Table table = find(control, Table.class, null);

		// The feed lists Beta first, so Alpha in row 0 shows the table is sorted by title, and
		// every row starts checked.
		assertEquals(2, table.getItemCount());
		assertEquals("Alpha Sample", table.getItem(0).getText());
		assertEquals("Beta Sample", table.getItem(1).getText());
		assertTrue(table.getItem(0).getChecked() && table.getItem(1).getChecked());

		press(find(control, Button.class, Messages.SamplesImportPage_deselectAllButton));
		assertFalse(page.isPageComplete());
		assertEquals(0, page.getCheckedProjects().length);

		// A Selection event with detail CHECK stands for a check box click; the item is checked
		// first, as a real click would leave it.
		Event check = new Event();
		check.item = table.getItem(1);
		check.detail = SWT.CHECK;
		table.getItem(1).setChecked(true);
		table.notifyListeners(SWT.Selection, check);
		assertTrue(page.isPageComplete());
		assertEquals("Beta Sample", page.getCheckedProjects()[0].getName());

		// With no detail the event is an ordinary selection, which shows the sample's description
		// in the text field.
		Event select = new Event();
		select.item = table.getItem(1);
		table.setSelection(1);
		table.notifyListeners(SWT.Selection, select);
		assertEquals("About Beta Sample", find(control, Text.class, null).getText());
	}

	private void assertOnlyErrorPageAndNothingImported() throws Exception {
		IWizard wizard = openWizard();
		// With no usable feed the wizard has only the error page, and Finish still succeeds while
		// creating no projects.
		assertEquals(1, wizard.getPageCount());
		assertTrue(wizard.getPages()[0] instanceof ErrorPage);
		assertTrue(wizard.performFinish());
		assertEquals(0, ResourcesPlugin.getWorkspace().getRoot().getProjects().length);
		dialog.close();
	}

	@Test
	public void missingFeedAddsOnlyErrorPageAndFinishImportsNothing() throws Exception {
		assertOnlyErrorPageAndNothingImported();
		// The second round stops the server, so the request fails outright instead of getting 404;
		// before restarts it for the later tests.
		server.after();
		try {
			assertOnlyErrorPageAndNothingImported();
		} finally {
			server.before();
		}
	}

	@Test
	public void finishImportsCheckedSamplesInPerspectiveWithProperties() throws Exception {
		serveFeed(servedSample("Alpha Sample"), servedSample("Beta Sample"));
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		// Starting in the Resource perspective makes the switch to the samples perspective
		// visible.
		PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", window);

		assertEquals(0, finish(null));

		assertEquals(PERSPECTIVE_ID, window.getActivePage().getPerspective().getId());
		for (String name : new String[] { "Alpha Sample", "Beta Sample" }) {
			assertImported(name);
			// The project-scoped preference node is stored in this file, with extensionName set to
			// the project name.
			IFile settings = project(name).getFile(".settings/com.adobe.cside.html.properties.prefs");
			assertTrue(contents(settings).contains("extensionName=" + name));
		}
	}

	@Test
	public void overwriteYesToAllReplacesAndNoToAllKeeps() throws Exception {
		serveFeed(servedSample("Alpha Sample"), servedSample("Beta Sample"));
		finish(null);
		String[] names = { "Alpha Sample", "Beta Sample" };
		for (String name : names) {
			// A marker file exists only in the imported projects, so it tells whether a project
			// was replaced.
			marker(name).create(new ByteArrayInputStream(new byte[0]), true, null);
		}

		// Both projects already exist, yet one question is asked, since No to All also answers for
		// the second; the markers remain.
		assertEquals(1, finish(IDialogConstants.NO_TO_ALL_LABEL));
		for (String name : names) {
			assertTrue(marker(name).exists());
		}

		// Yes to All replaces both projects, dropping the markers and bringing back index.html.
		assertEquals(1, finish(IDialogConstants.YES_TO_ALL_LABEL));
		for (String name : names) {
			assertFalse(marker(name).exists());
			assertImported(name);
		}
	}

	@Test
	public void multiProjectSampleImportsEachSubproject() throws Exception {
		server.files.put("/one.zip", zip("Part One"));
		server.files.put("/two.zip", zip("Part Two"));
		// The multiProject flag with a projects list makes each subproject an import of its own,
		// named by its title.
		serveFeed(sample("Suite Sample", "<multiProject>true</multiProject><projects>"
				+ "<project><title>Part One</title><link>http://samples.example/one.zip</link></project>"
				+ "<project><title>Part Two</title><link>http://samples.example/two.zip</link></project>"
				+ "</projects>"));

		finish(null);

		assertImported("Part One");
		assertImported("Part Two");
		assertFalse(project("Suite Sample").exists());
	}

	@Test
	public void brokenArchiveIsLoggedAndOtherSampleImported() throws Exception {
		// Bytes that are not a zip archive make this sample fail.
		server.files.put("/broken.zip", "no zip".getBytes(StandardCharsets.UTF_8));
		serveFeed(sample("Broken Sample", "<link>http://samples.example/broken.zip</link>"), servedSample("Good Sample"));
		final List<IStatus> errors = new CopyOnWriteArrayList<IStatus>();
		// Collects only ERROR statuses from the plug-in log, and is removed in finally so it does
		// not outlive the test.
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		Activator.getDefault().getLog().addLogListener(listener);
		try {
			finish(null);
		} finally {
			Activator.getDefault().getLog().removeLogListener(listener);
		}

		// The first error names the broken sample, and the good sample is still imported.
		assertEquals(Messages.bind(Messages.SamplesImportOperation_invalidArchiveError, "Broken Sample"), errors.get(0).getMessage());
		assertImported("Good Sample");
	}
}

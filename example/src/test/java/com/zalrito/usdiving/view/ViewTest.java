/*
 * Drives the real dive view in the shell made by Main.open, on the display thread. open waits,
 * dispatching events, until the browser has moved from the loading page to main.html, then posts
 * get_dive_study so the study exists. Requests go through Host, while the view's state machine and
 * dialog are driven directly. spinUntil pumps events with a 20 second deadline, and the monitor
 * test finds its dialog through a timer that retries until a second shell appears.
 */
package com.zalrito.usdiving.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.usdiving.example.Host;
import com.zalrito.usdiving.example.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ViewTest {
	private static Display display;
	private static Shell shell;
	private static USDivingView view;
	/**
	 * Captured before any event is dispatched, so it holds the first page the browser loaded.
	 */
	private static String firstUrl;

	@BeforeAll
	static void open() throws Exception {
		Main.start();
		display = Display.getDefault();
		shell = Main.open(display);
		view = (USDivingView) RCPModelProvider.getInstance().getView();
		firstUrl = browser().getUrl();
		// The browser's URL changes only as events are dispatched, so open has to pump the event
		// loop while it waits.
		spinUntil(() -> browser().getUrl().endsWith("/usdiving/html/main.html"));
		Host.post("get_dive_study");
	}

	@AfterAll
	static void close() {
		shell.dispose();
	}

	private static Browser browser() {
		// Relies on the view placing its Browser as the first child of the composite Main.open
		// gives it, which is the shell's first child.
		return (Browser) ((Composite) shell.getChildren()[0]).getChildren()[0];
	}

	private static void spinUntil(BooleanSupplier done) throws InterruptedException {
		// Fails with "timed out" after 20 seconds; when no event is pending it sleeps 10 ms
		// instead of spinning.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	/**
	 * Pre-order walk: each control is visited before its children.
	 */
	private static void visit(Control control, Consumer<Control> action) {
		action.accept(control);
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				visit(child, action);
			}
		}
	}

	private static Host.Response setUpDive(StudySubject one, StudySubject two) throws Exception {
		String[] first = Host.ids(one), second = Host.ids(two);
		// Sets up dive 301C on the 3m board with the two divers' id and localId pairs.
		return Host.post("set_dive_recording_data", "diveType", "301C", "boardType", "3m", "diverOneId", first[0],
				"diverOneLocalId", first[1], "diverTwoId", second[0], "diverTwoLocalId", second[1]);
	}

	@Test
	void viewShowsTheLoadingPageThenTheMainPageWithTheDefaultsSet() {
		assertTrue(firstUrl.endsWith("/usdiving/html/loading.html"), firstUrl);
		ModelProvider provider = ModelProvider.getInstance();
		assertEquals("USDivingStudy", provider.getDefaultStudyName());
		assertEquals("Ad-Hoc", provider.getDefaultSessionName());
		assertEquals("Dive", provider.getSelectedTest());
	}

	@Test
	void diveSetUpIsKeptOnTheViewAndRefusesNoDiverAndTheSameDiverTwice() throws Exception {
		StudySubject one = Host.addDiver("Ida"), two = Host.addDiver("Ivo");

		// Without diver parameters the request is refused; the same diver twice is refused too,
		// and only two distinct divers give 200.
		Host.Response noDiver = Host.post("set_dive_recording_data", "diveType", "101A", "boardType", "1m");
		assertEquals("Cannot start dive with no divers selected.", noDiver.body());
		assertEquals("Cannot start dive where diver 1 and diver 2 are the same.", setUpDive(one, one).body());
		assertEquals(200, setUpDive(one, two).status());

		assertEquals("301C", view.getDiveType());
		assertEquals("3m", view.getBoardType());
		// The divers are kept in the order they were posted.
		assertEquals(List.of(one, two), view.getCurrentDivers());
	}

	@Test
	void recordingSavesOneDivePerDiverAndHandsThemToTheView() throws Exception {
		StudySubject one = Host.addDiver("Jo"), two = Host.addDiver("Jan");
		setUpDive(one, two);

		view.getStateMachine().startRecording();
		// Stopping right after starting is still expected to save one dive per diver.
		view.getStateMachine().stopRecording();

		List<Trial> dives = view.getCompletedTrials();
		assertEquals(2, dives.size());
		Trial first = dives.get(0), second = dives.get(1);
		assertSame(one, first.getStudySubject());
		// The notes hold each dive's diver number, 1 or 2.
		assertEquals("1", first.getDataUpload().getNotes());
		assertEquals("2", second.getDataUpload().getNotes());
		assertEquals(first.getDate(), second.getDate());
		assertEquals("Dive", first.getTestDefinition().getTestName());
		assertEquals("301C::3m", second.getTestDefinition().getConditionName());
		assertSame(first, ModelProvider.getInstance().getSelectedTrial());
		// The name is eight digits, a dash, six digits, then _Dive.h5, and the file is written
		// under monitorData.
		assertTrue(first.getFileName().matches("\\d{8}-\\d{6}_Dive\\.h5"), first.getFileName());
		assertTrue(new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "monitorData/" + first.getFileName()).isFile());
		// A second read gives an empty list, so the completed dives are handed over only once.
		assertTrue(view.getCompletedTrials().isEmpty());
	}

	@Test
	void aMissingRecordingIsReportedAndNotAnalysed() throws Exception {
		setUpDive(Host.addDiver("Kim"), Host.addDiver("Kai"));
		File missing = new File("missing.h5");
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		PrintStream standardError = System.err;
		// Standard error is captured to check the report and restored in finally so later output
		// is not lost.
		System.setErr(new PrintStream(errors, true));
		try {
			((USDivingStreaming) view.getStateMachine()).processRecording(missing);
		} finally {
			System.setErr(standardError);
		}
		// The report names the missing file's absolute path.
		assertTrue(errors.toString().contains("Saved file not found at: " + missing.getAbsolutePath()));
		assertTrue(view.getCompletedTrials().isEmpty());
	}

	@Test
	void monitorSetUpStoresTheIdsSwitchesUnusedSitesOffAndCloses() throws Exception {
		// One-element array so the anonymous Runnable can store the dialog it finds.
		Shell[] dialog = new Shell[1];
		List<String> labels = new ArrayList<>();
		Runnable fillInAndConfigure = new Runnable() {
			@Override
			public void run() {
				for (Shell open : display.getShells()) {
					// Any shell other than the main one is taken as the dialog.
					dialog[0] = open != shell ? open : dialog[0];
				}
				if (dialog[0] == null) {
					// Retries every 50 ms until the dialog is open.
					display.timerExec(50, this);
					return;
				}
				List<Control> controls = new ArrayList<>();
				visit(dialog[0], controls::add);
				for (Control control : controls) {
					if (control instanceof Group group) {
						labels.add(group.getText());
					} else if (control instanceof Label label) {
						labels.add(label.getText());
					} else if (control instanceof Text text) {
						// Each id field gets M followed by the number of labels seen before it, so
						// every stored id begins with M.
						text.setText("M" + labels.size());
					}
				}
				// Presses Configure by sending it a Selection event, which is expected to store
				// the ids and close the dialog.
				controls.stream().filter(c -> c instanceof Button b && b.getText().equals("Configure")).findFirst()
						.get().notifyListeners(SWT.Selection, new Event());
			}
		};
		view.configure();
		display.timerExec(50, fillInAndConfigure);
		// Waits until the dialog has been found and disposed.
		spinUntil(() -> dialog[0] != null && dialog[0].isDisposed());

		assertTrue(labels.containsAll(List.of("Diver #1", "Diver #2", "Wrists", "Core", "Shins", "Board")));
		MobilityLabPropertyManager properties = MobilityLabPropertyManager.getInstance();
		assertTrue(properties.getPropertyValue("config_left_arm_id").startsWith("M"));
		assertTrue(properties.getPropertyValue("config_custom_2_id").startsWith("M"));
		// Sites left out of the set-up are expected to be switched off, and the second custom site
		// to be labelled Board 2.
		assertEquals("true", properties.getPropertyValue("config_include_lumbar_2"));
		assertEquals("false", properties.getPropertyValue("config_include_head"));
		assertEquals("Board 2", properties.getPropertyValue("config_custom_2_label"));
		assertEquals("Synchronized Logging", PropertyManager.getInstance().getPropertyValue("recording_mode"));
	}
}

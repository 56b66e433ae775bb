/*
 * Hosts the diving app as an HTML page in an embedded browser served from the local Jetty port. It
 * also holds the state USDivingStreaming reads: current divers, dive type and board type.
 * createPartControl builds the browser, shows a loading page, creates the USDivingStreaming state
 * machine and starts data loading; afterDataReady0 then switches to the main page. configure opens
 * the configuration dialog on the UI thread and setConfigured closes it, while analysisComplete
 * hands finished trials to getCompletedTrials.
 */
package com.zalrito.usdiving.view;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.views.AppBaseView;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.util.FontUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.usdiving.dialog.ConfigurationDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class USDivingView extends AppBaseView {

	private Browser browser;
	FontRegistry fontRegistry = FontUtil.getRegistry();
	boolean streamingMode = false;
	private ConfigurationDialog configurationDialog;
	private String currentDiveType;
	private String currentBoardType;
	/**
	 * Filled by a non-recompute analysisComplete and drained by getCompletedTrials.
	 */
	private Collection<Trial> completedTrials = new ArrayList<Trial>();
	private List<StudySubject> currentDivers;
	/**
	 * Set in createPartControl; resetInitialView builds its URL from it, so createPartControl must
	 * run first.
	 */
	private Integer jettyPort;

	public void createPartControl(Composite parent) {
		this.parent = parent;

		fontRegistry = FontUtil.getRegistry();

		GridLayout gridLayout = null;
		GridData gridData = null;

		// set the layout of the parent
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		parent.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);

		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Exact string match: only "Linux" and "Mac OS X" request WebKit, and any other system
		// gets SWT's default browser.
		String os = System.getProperty("os.name");
		if (os.equals("Linux")) {
			browser = new Browser(parent, SWT.WEBKIT);
		} else if (os.equals("Mac OS X")) {
			browser = new Browser(parent, SWT.WEBKIT);
		} else {
			browser = new Browser(parent, SWT.NONE);
		}
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		browser.setLayoutData(gridData);

		jettyPort = Activator.getJettyPort();
		String url = "http://localhost:" + jettyPort + "/usdiving/html/loading.html";
		browser.setUrl(url);
		LoggingUtil.logInfo("US Diving app being served at URL: " + url);

		// Created before the two state updates below, which call it.
		stateMachine = new USDivingStreaming(this);
		streamingMode = true;

		stateMachine.updateViewState(AppViewState.TEST_WAITING_FOR_INIT);
		stateMachine.updateUIState(AppUIState.READY_TO_START);

		initData();

		reapplyConfiguration();
	}

	@Override
	protected void afterDataReady0() {
		super.afterDataReady0();

		// Once data is loaded, the machine waits for hardware and the main page replaces the
		// loading page.
		stateMachine.updateViewState(AppViewState.TEST_WAITING_FOR_HW);

		// Set some defaults
		ModelProvider provider = ModelProvider.getInstance();
		provider.setDefaultStudyName("USDivingStudy");
		provider.setDefaultSessionName("Ad-Hoc");
		provider.setSelectedTest("Dive");
		provider.setSelectedCondition("");

		// Display a default page
		resetInitialView();
	}

	public void resetInitialView() {
		String url = "http://localhost:" + jettyPort + "/usdiving/html/main.html";
		browser.setUrl(url);
	}

	public void setCurrentDivers(List<StudySubject> divers) {
		this.currentDivers = divers;
	}

	public List<StudySubject> getCurrentDivers() {
		return this.currentDivers;
	}

	@Override
	public void dispose() {
		super.dispose();

		// Runs after super.dispose; stateMachine is set only once createPartControl has run.
		stateMachine.hardwareStop();
	}

	public boolean isStreaming() {
		return streamingMode;
	}

	public void setNumberTestsInSeries(int numTests) {
		stateMachine.setNumberTestsInSeries(numTests);
	}

	public void setDiveType(String diveType) {
		currentDiveType = diveType;
	}

	public String getDiveType() {
		return currentDiveType;
	}

	public void setBoardType(String boardType) {
		currentBoardType = boardType;
	}

	public String getBoardType() {
		return currentBoardType;
	}

	public void externalSyncStart() {
	}

	public void externalSyncStop() {
	}

	/**
	 * Drains the collection: the caller gets a copy and the field is emptied, so a second call
	 * before the next analysis returns an empty list.
	 */
	public List<Trial> getCompletedTrials() {
		List<Trial> trials = new ArrayList<Trial>();
		for (Trial trial : completedTrials) {
			trials.add(trial);
		}

		completedTrials.clear();

		return trials;
	}

	public long getBufferingProgress() {
		return stateMachine.getBufferingProgress();
	}

	public void cancelBuffering() {
		stateMachine.cancelBuffering();
	}

	/**
	 * The new thread only queues work on the UI thread with asyncExec, so configure returns at
	 * once. Streaming is stopped and "recording_mode" is set to "Synchronized Logging" before the
	 * dialog opens. Exceptions are logged and printed, not rethrown.
	 */
	public void configure() {
		final USDivingView view = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							// Make sure streaming is stopped before we open
							// the dialog
							stateMachine.hardwareStop();

							PropertyManager.getInstance().setPropertyValue("recording_mode",
									"Synchronized Logging");
							configurationDialog = new ConfigurationDialog(parent.getShell(), view);
							configurationDialog.create();
							configurationDialog.open();
						} catch (Exception ex) {
							LoggingUtil.logError("com.zalrito.mobilitylab", ex);
							ex.printStackTrace();
						}
					}
				});

			}
		}).start();
	}

	public void setConfigured(boolean configured) {
		super.setConfigured(configured);

		// The dialog closes only when configured is true; nulling the field keeps a later call
		// from closing it twice.
		if (configured && configurationDialog != null) {
			configurationDialog.close();
			configurationDialog = null;
		}
	}

	/**
	 * A recompute only sends the browser back to the main page. Otherwise the trials are kept for
	 * getCompletedTrials and the state machine is notified.
	 */
	public void analysisComplete(Collection<Trial> trials, boolean isRecompute) {
		if (isRecompute) {
			resetInitialView();
		} else {
			completedTrials = trials;
			stateMachine.analysisComplete();
		}
	}
}

// Stand-in for the Mobility Lab host: the base of an app's view, with its states and the readiness of the model.
package com.zalrito.mobilitylab.views;

import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;

public abstract class AppBaseView {
	public enum AppViewState {
		TEST_WAITING_FOR_INIT, TEST_WAITING_FOR_HW
	}

	public enum AppUIState {
		READY_TO_START, RECORDING
	}

	public Composite parent;
	protected AppStreamingStateMachineBase stateMachine;
	protected boolean configured;

	public abstract void createPartControl(Composite parent);

	public abstract void analysisComplete(Collection<Trial> trials, boolean isRecompute);

	/** The in-memory model is ready at once: the view hears of it from the event loop. */
	protected void initData() {
		parent.getDisplay().asyncExec(() -> {
			if (!parent.isDisposed()) {
				afterDataReady0();
			}
		});
	}

	protected void afterDataReady0() {
	}

	/** The monitors stand-in keeps no configuration to re-apply. */
	protected void reapplyConfiguration() {
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public AppStreamingStateMachineBase getStateMachine() {
		return stateMachine;
	}

	public void dispose() {
	}
}

// Stand-in for the Mobility Lab host: the recording state machine. There are no monitors: a recording saves an HDF5 file with no samples.
package com.zalrito.mobilitylab.views;

import com.zalrito.APDMException;
import com.zalrito.mobilitylab.views.AppBaseView.AppUIState;
import com.zalrito.mobilitylab.views.AppBaseView.AppViewState;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;

import java.io.File;
import java.util.Date;

public abstract class AppStreamingStateMachineBase {
	protected AppBaseView view;
	protected Date startRecordDate;
	private AppViewState viewState;
	private AppUIState uiState;
	private int numberTestsInSeries = 1;

	public AppStreamingStateMachineBase(AppBaseView view) {
		this.view = view;
	}

	protected abstract void processRecording(File savedFile) throws APDMException;

	protected abstract String getFileName();

	public void updateViewState(AppViewState state) {
		viewState = state;
	}

	public void updateUIState(AppUIState state) {
		uiState = state;
	}

	public void writeInfo(String message) {
		LoggingUtil.logInfo(message);
	}

	public void writeError(String message) {
		LoggingUtil.logError(message);
	}

	public void startRecording() {
		startRecordDate = new Date();
		updateUIState(AppUIState.RECORDING);
		writeInfo("Recording started");
	}

	/** Saves the recording to monitorData/ in the working data directory and hands it on. */
	public void stopRecording() {
		if (uiState != AppUIState.RECORDING) {
			writeError("No recording in progress");
			return;
		}
		updateUIState(AppUIState.READY_TO_START);
		File file = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "monitorData" + File.separator + getFileName());
		try {
			file.getParentFile().mkdirs();
			try (WritableHdfFile hdfFile = HdfFile.write(file.toPath())) {
				hdfFile.putGroup("Sensors");
			}
			processRecording(file);
		} catch (APDMException | RuntimeException e) {
			writeError("Recording not saved: " + e);
		}
	}

	public void hardwareStop() {
		if (uiState == AppUIState.RECORDING) {
			writeInfo("Recording abandoned");
		}
		updateUIState(AppUIState.READY_TO_START);
		updateViewState(AppViewState.TEST_WAITING_FOR_HW);
	}

	public void setNumberTestsInSeries(int numTests) {
		numberTestsInSeries = numTests;
	}

	/** Nothing is buffered on monitors that do not exist. */
	public long getBufferingProgress() {
		return 0;
	}

	public void cancelBuffering() {
	}

	public void analysisComplete() {
		updateUIState(AppUIState.READY_TO_START);
		writeInfo("Analysis complete");
	}
}

/*
 * Saves each finished recording as dive trials for the view's current divers and selects the first
 * of those trials. Analysis runs on all of them only when the file exists on disk. File names come
 * from the recording start time.
 */
package com.zalrito.usdiving.view;

import com.zalrito.APDMException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.util.AnalysisJob;
import com.zalrito.mobilitylab.views.AppBaseView;
import com.zalrito.mobilitylab.views.AppStreamingStateMachineBase;
import com.zalrito.usdiving.util.DiveTypeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class USDivingStreaming extends AppStreamingStateMachineBase {

	public USDivingStreaming(AppBaseView view) {
		super(view);
	}

	protected void generateAudioCues() {
	}

	protected void startAudioCueTimers() {
	}

	protected void processRecording(File savedFile) throws APDMException {
		USDivingView divingView = (USDivingView) view;
		// The list needs at least two entries because get(0) and get(1) are both read; either may
		// be null, and saveDive then skips that diver.
		List<StudySubject> divers = divingView.getCurrentDivers();
		ArrayList<Trial> trials = DiveTypeUtil.saveDive(divers.get(0),
				divers.get(1), savedFile, this.startRecordDate,
				divingView.getDiveType(), divingView.getBoardType());
		// This is diver1's trial when diver1 is set, otherwise diver2's.
		ModelProvider.getInstance().setSelectedTrial(trials.get(0));
		if (savedFile.exists()) {
			this.writeInfo("Saved file: " + savedFile.getName());
			AnalysisJob.performAnalysisAndPersistResults(view.parent.getShell(),
					trials);
		} else {
			this.writeError("Saved file not found at: "
					+ savedFile.getAbsolutePath());
		}
	}

	protected String getFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss",
				Locale.US);
		String dateString = sdf.format(startRecordDate);

		// Gives a name in the pattern "yyyyMMdd-HHmmss_Dive.h5". Its fields run from year down to
		// second, so names sort by start time.
		return dateString + "_" + "Dive" + ".h5";
	}

}

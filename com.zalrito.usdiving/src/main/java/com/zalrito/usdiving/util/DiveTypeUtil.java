/*
 * Stores each dive/board combination as a study test definition named "Dive" whose condition is
 * the two values joined by "::", and reads the values back by splitting that condition. saveDive
 * finds or creates that definition. It then creates one Trial per non-null diver, each with its
 * own DataUpload and a session from getDiverSession, all sharing one recording name and date.
 * setDiveTimes records a trial's start and entry times as single-value metrics.
 */
package com.zalrito.usdiving.util;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DiveTypeUtil {
	/**
	 * A dive or board type that itself contains "::" would split into extra parts and be read back
	 * wrongly.
	 */
	private static final String DELIMITER = "::";
	private static final String testName = "Dive";

	/**
	 * Scans for a definition with test name "Dive" and a condition equal to getDiveID, so
	 * "Forward" and "3m" look for "Forward::3m". If none matches, it returns null when
	 * addIfNotPresent is false, and otherwise persists a new definition.
	 */
	public static TestDefinition getDiveDefinition(Study study, String diveType,
			String boardType, boolean addIfNotPresent) {
		TestDefinition testDefinition = null;

		// Determine if existing test definition exists for test/condition combination
		String diveID = getDiveID(diveType, boardType);
		for (TestDefinition testDef : study.provideTestDefinitions()) {
			String testName = testDef.getTestName();
			String testCondition = testDef.getConditionName();
			if (testName.equals(DiveTypeUtil.testName)
					&& testCondition.equals(diveID)) {
				testDefinition = testDef;
				break;
			}
		}
		if (testDefinition != null) {
			return testDefinition;
		}

		if (!addIfNotPresent) {
			return testDefinition;
		}

		// Create test definition on the study
		testDefinition = new TestDefinition();

		testDefinition.setTestName(DiveTypeUtil.testName);
		testDefinition.setConditionName(diveID);
		// Reassigned so the caller gets the object returned by copyAndPersistTestDefinition, not
		// the local one built above.
		testDefinition = ModelProvider.getInstance().copyAndPersistTestDefinition(
				study, testDefinition);

		return testDefinition;
	}

	public static String getDiveType(TestDefinition testDefinition) {
		String diveID = testDefinition.getConditionName();
		String[] parts = diveID.split(DELIMITER);
		// parts[0] is everything before the first "::", or the whole condition when there is no
		// delimiter.
		return parts[0];
	}

	public static String getBoardType(TestDefinition testDefinition) {
		String diveID = testDefinition.getConditionName();
		String[] parts = diveID.split(DELIMITER);
		// String.split drops trailing empty strings, so a condition with no "::", or an empty
		// board part such as "Forward::", gives one element and this index throws
		// ArrayIndexOutOfBoundsException.
		return parts[1];
	}

	/**
	 * Adds one entry per "Dive" definition with no de-duplication, so definitions "Forward::1m"
	 * and "Forward::3m" give "Forward" twice.
	 */
	public static ArrayList<String> getDiveTypes(Study study) {
		ArrayList<String> diveTypes = new ArrayList<String>();
		for (TestDefinition testDef : study.provideTestDefinitions()) {
			String testName = testDef.getTestName();
			if (testName.equals(DiveTypeUtil.testName)) {
				diveTypes.add(getDiveType(testDef));
			}
		}

		return diveTypes;
	}

	public static ArrayList<String> getBoardTypes(Study study) {
		ArrayList<String> boardTypes = new ArrayList<String>();
		for (TestDefinition testDef : study.provideTestDefinitions()) {
			String testName = testDef.getTestName();
			if (testName.equals(DiveTypeUtil.testName)) {
				boardTypes.add(getBoardType(testDef));
			}
		}

		return boardTypes;
	}

	/**
	 * Compares only condition strings, not test names, and includes trialToMatch itself when it is
	 * among the study's trials.
	 */
	public static ArrayList<Trial> getMatchingTrials(Study study, Trial trialToMatch) {
		ArrayList<Trial> matchingTrials = new ArrayList<Trial>();

		// Collect trials recorded with the same dive/board combination
		String diveID = trialToMatch.getTestDefinition().getConditionName();
		for (Trial trial : study.provideTrials()) {
			if (trial.getTestDefinition().getConditionName().equals(diveID)) {
				matchingTrials.add(trial);
			}
		}

		return matchingTrials;
	}

	public static String getDiveID(String diveType, String boardType) {
		return diveType + DELIMITER + boardType;
	}

	/**
	 * At least one diver must be non-null: the study comes from diver1 when present, else diver2,
	 * so two nulls throw NullPointerException. The returned list holds diver1's trial before
	 * diver2's, each set to COMPLETE with the recording's file name.
	 */
	public static ArrayList<Trial> saveDive(StudySubject diver1,
			StudySubject diver2, File recording, Date recordDate,
			String diveType, String boardType) {
		ArrayList<Trial> trials = new ArrayList<Trial>();

		// Get study
		Study study = null;
		if (diver1 != null) {
			study = diver1.getStudy();
		} else {
			study = diver2.getStudy();
		}
		TestDefinition testDefinition = getDiveDefinition(study, diveType,
				boardType, true);

		Trial.TrialStatus status = Trial.TrialStatus.COMPLETE;

		// for each diver
		if (diver1 != null) {
			// get session
			Session session1 = getDiverSession(diver1);
			// add data upload
			DataUpload dataUpload1 = TransformManager.get()
					.createDomainObject(DataUpload.class);
			// The notes "1" and "2" tell diver1's upload from diver2's, since both trials carry
			// the same recording name.
			dataUpload1.setNotes("1");
			// create trial
			Trial trial1 = TransformManager.get().createDomainObject(
					Trial.class);
			trial1.setSession(session1);
			trial1.setDataUpload(dataUpload1);
			trial1.setTestDefinition(testDefinition);

			ModelProvider.getInstance().setTrialStatus(trial1,
					status, recordDate, recording.getName(), null);
			trials.add(trial1);
		}

		if (diver2 != null) {
			// get session
			Session session2 = getDiverSession(diver2);
			// add data upload
			DataUpload dataUpload2 = TransformManager.get()
					.createDomainObject(DataUpload.class);
			dataUpload2.setNotes("2");
			// create trial
			Trial trial2 = TransformManager.get()
					.createDomainObject(Trial.class);
			trial2.setSession(session2);
			trial2.setDataUpload(dataUpload2);
			trial2.setTestDefinition(testDefinition);

			ModelProvider.getInstance().setTrialStatus(trial2,
					status, recordDate, recording.getName(), null);
			trials.add(trial2);
		}

		return trials;
	}

	/**
	 * With no sessions, creates an "Ad-Hoc" session through ModelProvider; otherwise returns the
	 * first session in the collection's iteration order.
	 */
	public static Session getDiverSession(StudySubject diver) {
		// Get current session
		if (diver.provideSessions().isEmpty()) {
			return ModelProvider.getInstance().addSession(diver, "", "Ad-Hoc", false);
		} else {
			return diver.provideSessions().toArray(new Session[0])[0];
		}
	}

	/**
	 * Updates or creates two metrics, "Entry Time" and "Start Time", looked up under group
	 * "Events/Dive". A metric that is found is overwritten in place, and a missing one is created
	 * and attached to the trial. Each holds one value, so its mean is that value and its std is
	 * 0.0.
	 */
	public static void setDiveTimes(Trial trial, double startTime,
			double entryTime) {
		Metric metric = null;
		String group = "Events/Dive";
		metric = trial.getMetricByGroupAndName(group, "Entry Time");
		if (metric == null) {
			metric = TransformManager.get().createDomainObject(
					Metric.class);
			metric.setTrial(trial);
		}
		metric.setMetricVersion(MetricDefinition.getMetricVersion("Dive"));
		metric.setMetricClass("Events");
		metric.setMetricGroup("Dive");
		metric.setMetricName("Entry Time");
		metric.setMean(entryTime);
		metric.setStd(0.0);
		metric.putValues(new double[] { entryTime });

		metric = trial.getMetricByGroupAndName(group, "Start Time");
		if (metric == null) {
			metric = TransformManager.get().createDomainObject(
					Metric.class);
			metric.setTrial(trial);
		}
		metric.setMetricVersion(MetricDefinition.getMetricVersion("Dive"));
		metric.setMetricClass("Events");
		metric.setMetricGroup("Dive");
		metric.setMetricName("Start Time");
		metric.setMean(startTime);
		metric.setStd(0.0);
		metric.putValues(new double[] { startTime });
	}
}

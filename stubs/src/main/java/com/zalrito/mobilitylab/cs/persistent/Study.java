// Stand-in for the Mobility Lab host: a study, with its divers (study subjects), test definitions and trials, held in memory.
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Study extends DomainObject {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<StudySubject> provideStudySubjects() {
		return TransformManager.get().select(StudySubject.class, s -> s.getStudy() == this);
	}

	public List<TestDefinition> provideTestDefinitions() {
		return TransformManager.get().select(TestDefinition.class, t -> t.getStudy() == this);
	}

	public List<Trial> provideTrials() {
		return TransformManager.get().select(Trial.class, t -> t.getStudy() == this);
	}

	public ArrayList<Trial> provideCompletedTrials() {
		return provideTrials().stream().filter(t -> t.getStatus() == Trial.TrialStatus.COMPLETE)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/** The study as JSON: divers, their sessions and their trials nested under "children". */
	public Map<String, Object> generateJsonMap(boolean includeSubjects, boolean includeTrials) {
		Map<String, Object> json = jsonOf(this, name);
		List<Map<String, Object>> divers = new ArrayList<>();
		for (StudySubject subject : includeSubjects ? provideStudySubjects() : List.<StudySubject>of()) {
			Map<String, Object> diver = jsonOf(subject, subject.getName());
			List<Map<String, Object>> sessions = new ArrayList<>();
			for (Session session : subject.provideSessions()) {
				Map<String, Object> sessionJson = jsonOf(session, session.getName());
				List<Map<String, Object>> trials = new ArrayList<>();
				for (Trial trial : includeTrials ? session.provideTrials() : List.<Trial>of()) {
					Map<String, Object> trialJson = jsonOf(trial, trial.getFileName());
					trialJson.put("date", trial.getDate().getTime());
					trialJson.put("fileName", trial.getFileName());
					trialJson.put("testName", trial.getTestDefinition().getTestName());
					trialJson.put("conditionName", trial.getTestDefinition().getConditionName());
					trialJson.put("notes", trial.getDataUpload().getNotes());
					Map<String, Double> metrics = new LinkedHashMap<>();
					trial.provideMetrics().forEach(m -> metrics.put(m.getMetricName(), m.getMean()));
					trialJson.put("metrics", metrics);
					trials.add(trialJson);
				}
				sessionJson.put("children", trials);
				sessions.add(sessionJson);
			}
			diver.put("children", sessions);
			divers.add(diver);
		}
		json.put("children", divers);
		return json;
	}

	private static Map<String, Object> jsonOf(DomainObject object, String name) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("id", Long.valueOf(object.getId()));
		json.put("localId", Long.valueOf(object.getLocalId()));
		json.put("name", name);
		return json;
	}
}

// Stand-in for the Mobility Lab host: the model provider over the in-memory store, with the user's defaults and selections.
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;

import java.util.Date;

public abstract class ModelProvider {
	private String defaultStudyName;
	private String defaultSessionName;
	private String selectedTest;
	private String selectedCondition;
	private Trial selectedTrial;

	public static ModelProvider getInstance() {
		return RCPModelProvider.getInstance();
	}

	public String getDefaultStudyName() {
		return defaultStudyName;
	}

	public void setDefaultStudyName(String defaultStudyName) {
		this.defaultStudyName = defaultStudyName;
	}

	public String getDefaultSessionName() {
		return defaultSessionName;
	}

	public void setDefaultSessionName(String defaultSessionName) {
		this.defaultSessionName = defaultSessionName;
	}

	public String getSelectedTest() {
		return selectedTest;
	}

	public void setSelectedTest(String selectedTest) {
		this.selectedTest = selectedTest;
	}

	public void setSelectedCondition(String selectedCondition) {
		this.selectedCondition = selectedCondition;
	}

	public Trial getSelectedTrial() {
		return selectedTrial;
	}

	public void setSelectedTrial(Trial selectedTrial) {
		this.selectedTrial = selectedTrial;
	}

	public Study getStudy(String name) {
		return TransformManager.get().getCollection(Study.class).stream().filter(s -> s.getName().equals(name))
				.findFirst().orElse(null);
	}

	public Study addStudy(String name, String description, boolean select) {
		Study study = (Study) TransformManager.get().createDomainObject(Study.class);
		study.setName(name);
		if (select) {
			defaultStudyName = name;
		}
		return study;
	}

	public Session addSession(StudySubject subject, String description, String name, boolean select) {
		Session session = (Session) TransformManager.get().createDomainObject(Session.class);
		session.setStudySubject(subject);
		session.setName(name);
		return session;
	}

	public StudySubject getStudySubject(long id, long localId) {
		return find(StudySubject.class, id, localId);
	}

	public Trial getTrial(long id, long localId) {
		return find(Trial.class, id, localId);
	}

	private static <T extends DomainObject> T find(Class<T> clazz, long id, long localId) {
		return TransformManager.get().getCollection(clazz).stream()
				.filter(o -> o.getId() == id && o.getLocalId() == localId).findFirst().orElse(null);
	}

	public TestDefinition copyAndPersistTestDefinition(Study study, TestDefinition definition) {
		TestDefinition copy = (TestDefinition) TransformManager.get().createDomainObject(TestDefinition.class);
		copy.setTestName(definition.getTestName());
		copy.setConditionName(definition.getConditionName());
		copy.setStudy(study);
		return copy;
	}

	public void setTrialStatus(Trial trial, Trial.TrialStatus status, Date date, String fileName, String notes) {
		trial.setStatus(status);
		trial.setDate(date);
		trial.setFileName(fileName);
	}
}

// Stand-in for the Mobility Lab host: a subject's session.
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import java.util.List;

public class Session extends DomainObject {
	private String name;
	private StudySubject studySubject;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StudySubject getStudySubject() {
		return studySubject;
	}

	public void setStudySubject(StudySubject studySubject) {
		this.studySubject = studySubject;
	}

	public List<Trial> provideTrials() {
		return TransformManager.get().select(Trial.class, t -> t.getSession() == this);
	}
}

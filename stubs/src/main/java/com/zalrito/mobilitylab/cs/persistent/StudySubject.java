// Stand-in for the Mobility Lab host: a study subject (a diver).
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import java.util.List;

public class StudySubject extends DomainObject {
	private String name;
	private Study study;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Study getStudy() {
		return study;
	}

	public void setStudy(Study study) {
		this.study = study;
	}

	public List<Session> provideSessions() {
		return TransformManager.get().select(Session.class, s -> s.getStudySubject() == this);
	}
}

// Stand-in for the Mobility Lab host: a trial (one recorded dive of one subject).
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import java.util.Date;
import java.util.List;

public class Trial extends DomainObject {
	public enum TrialStatus {
		INCOMPLETE, COMPLETE
	}

	private Session session;
	private DataUpload dataUpload;
	private TestDefinition testDefinition;
	private TrialStatus status = TrialStatus.INCOMPLETE;
	private Date date;
	private String fileName;

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public StudySubject getStudySubject() {
		return session.getStudySubject();
	}

	public Study getStudy() {
		return getStudySubject().getStudy();
	}

	public DataUpload getDataUpload() {
		return dataUpload;
	}

	public void setDataUpload(DataUpload dataUpload) {
		this.dataUpload = dataUpload;
	}

	public TestDefinition getTestDefinition() {
		return testDefinition;
	}

	public void setTestDefinition(TestDefinition testDefinition) {
		this.testDefinition = testDefinition;
	}

	public TrialStatus getStatus() {
		return status;
	}

	public void setStatus(TrialStatus status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<Metric> provideMetrics() {
		return TransformManager.get().select(Metric.class, m -> m.getTrial() == this);
	}

	/** The metric whose "class/group" is the given group, with the given name; null when there is none. */
	public Metric getMetricByGroupAndName(String group, String name) {
		return provideMetrics().stream()
				.filter(m -> group.equals(m.getMetricClass() + "/" + m.getMetricGroup()) && name.equals(m.getMetricName()))
				.findFirst().orElse(null);
	}
}

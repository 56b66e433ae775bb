// Stand-in for the Mobility Lab host: one metric of a trial.
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;

public class Metric extends DomainObject {
	private Trial trial;
	private int metricVersion;
	private String metricClass;
	private String metricGroup;
	private String metricName;
	private double mean;
	private double std;
	private double[] values = new double[0];

	public Trial getTrial() {
		return trial;
	}

	public void setTrial(Trial trial) {
		this.trial = trial;
	}

	public void setMetricVersion(int metricVersion) {
		this.metricVersion = metricVersion;
	}

	public String getMetricClass() {
		return metricClass;
	}

	public void setMetricClass(String metricClass) {
		this.metricClass = metricClass;
	}

	public String getMetricGroup() {
		return metricGroup;
	}

	public void setMetricGroup(String metricGroup) {
		this.metricGroup = metricGroup;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public double getStd() {
		return std;
	}

	public void setStd(double std) {
		this.std = std;
	}

	public double[] provideValues() {
		return values;
	}

	public void putValues(double[] values) {
		this.values = values;
	}
}

// Stand-in for the Mobility Lab host: the definition of a metric, and the program's lists of them by test.
package com.zalrito.mobilitylab.cs.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MetricDefinition {
	public enum MetricType {
		UNILATERAL, BILATERAL
	}

	public enum MetricCardinality {
		ONE, MANY
	}

	public enum MetricRange {
		POSITIVE, ANY
	}

	private static final List<MetricDefinition> metricDefinitions = new ArrayList<>(List.of(
			new MetricDefinition(MetricType.UNILATERAL, "Trial", MetricCardinality.ONE, "Common", "Common", "#000",
					"Duration", "Duration", "s", MetricRange.POSITIVE, "", true, null)));
	private static final Map<String, List<MetricDefinition>> testMap = new HashMap<>();

	private final String testName;
	private final String name;

	public MetricDefinition(MetricType type, String group, MetricCardinality cardinality, String testName,
			String testDisplayName, String color, String name, String displayName, String units, MetricRange range,
			String description, boolean visible, String[] subMetrics) {
		this.testName = testName;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static List<MetricDefinition> getMetricDefinitions() {
		return metricDefinitions;
	}

	public static List<MetricDefinition> getMetricDefinitionsByTestName(String testName) {
		return metricDefinitions.stream().filter(d -> d.testName.equals(testName)).collect(Collectors.toList());
	}

	public static Map<String, List<MetricDefinition>> getTestMap() {
		return testMap;
	}

	/** The version of the metric definitions of a test: one, there being no other. */
	public static int getMetricVersion(String testName) {
		return 1;
	}
}

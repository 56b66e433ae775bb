// Stand-in for the Mobility Lab host: the trial types that the program offers.
package com.zalrito.mobilitylab.cs.modelproviders;

import java.util.ArrayList;
import java.util.List;

public class TestTypesUtil {
	private static final List<String> v2TrialTypes = new ArrayList<>();

	public static void addV2TrialType(String testName) {
		v2TrialTypes.add(testName);
	}

	public static List<String> getV2TrialTypes() {
		return v2TrialTypes;
	}
}

// Stand-in for the Mobility Lab host: runs no analysis algorithms (they are the maker's); hands the trials to the view as analysed.
package com.zalrito.mobilitylab.util;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class AnalysisJob {
	public static void performAnalysisAndPersistResults(Shell shell, List<Trial> trials) {
		RCPModelProvider.getInstance().getView().analysisComplete(trials, false);
	}
}

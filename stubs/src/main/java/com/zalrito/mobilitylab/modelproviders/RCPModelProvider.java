// Stand-in for the Mobility Lab host: the desktop program's model provider, which knows the open view.
package com.zalrito.mobilitylab.modelproviders;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.views.AppBaseView;

public class RCPModelProvider extends ModelProvider {
	private static final RCPModelProvider instance = new RCPModelProvider();
	private AppBaseView view;

	public static RCPModelProvider getInstance() {
		return instance;
	}

	public AppBaseView getView() {
		return view;
	}

	public void setView(AppBaseView view) {
		this.view = view;
	}

	public void deleteTrial(Trial trial) {
		TransformManager.get().getCollection(Metric.class).removeAll(trial.provideMetrics());
		TransformManager.get().getCollection(Trial.class).remove(trial);
	}
}

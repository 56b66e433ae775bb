/*
 * Eclipse command handler that reads every Trial known to TransformManager and prints each metric
 * to standard output as test name, class, group, name, mean, std and values. It collects the
 * trials whose test name is "Dive", writes the same fixed pair of times into each through
 * DiveTypeUtil, and then prints those trials' metrics again so the before and after values can be
 * compared. The listener and dispose methods do nothing, and the handler reports itself enabled
 * and handled.
 */
package com.zalrito.usdiving.commands;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.usdiving.util.DiveTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class TestHandler implements IHandler {

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The suppression covers the unchecked conversion of the returned collection to
        // Collection<Trial>.
        @SuppressWarnings("unchecked")
        Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);

        List<Trial> dives = new ArrayList<Trial>();

        for (Trial trial : trials) {
            // A trial whose test definition or test name is null throws a NullPointerException
            // here.
            if (trial.getTestDefinition().getTestName().equals("Dive")) {
                dives.add(trial);
            }
            // Metrics are printed for every trial, not only for the dives.
            List<Metric> metrics = trial.provideMetrics();
            for (Metric metric : metrics) {
                System.out.println(metric.getTrial().getTestDefinition().getTestName() + " : " + metric.getMetricClass()
                        + " : " + metric.getMetricGroup() + " : " + metric.getMetricName() + " : "
                        + metric.getMean() + " : " + metric.getStd() + " : "
                        + Arrays.toString(metric.provideValues()));
            }
        }
        // Dives are updated in a separate loop after the first print, so the first output shows
        // values from before the change.
        for (Trial dive : dives) {
            // Every dive receives the same two values, 1.08 and 3.14.
            DiveTypeUtil.setDiveTimes(dive, 1.08, 3.14);
        }
        for (Trial dive : dives) {
            List<Metric> metrics = dive.provideMetrics();
            for (Metric metric : metrics) {
                System.out.println(metric.getTrial().getTestDefinition().getTestName() + " : " + metric.getMetricClass()
                        + " : " + metric.getMetricGroup() + " : " + metric.getMetricName() + " : "
                        + metric.getMean() + " : " + metric.getStd() + " : "
                        + Arrays.toString(metric.provideValues()));
            }
        }
        // The command produces no result.
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHandled() {
        return true;
    }

    @Override
    public void removeHandlerListener(IHandlerListener handlerListener) {

    }

}

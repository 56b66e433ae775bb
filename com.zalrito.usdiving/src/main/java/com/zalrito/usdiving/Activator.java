/*
 * Configures the shared mobility-lab application for diving when the bundle starts: it sets the
 * application name, product name and default view, registers "Dive" as a trial type, and installs
 * a registry scanner launcher that scans with this bundle's class loader. It then builds the two
 * Dive metrics, adds them to the global metric definitions, appends the "Common" definitions, and
 * stores the combined list under the test name. Stopping the bundle only clears the saved context.
 */
package com.zalrito.usdiving;

import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.util.ClasspathScanner;

import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.handshake.JvmClientRegistryScanner;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpClient;

import java.util.ArrayList;
import java.util.Collections;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

    /**
     * Set in start and cleared in stop, so getContext returns null before start and after stop.
     */
    private static BundleContext context;

    public static final String    APPLICATION_NAME = "USDIVING";

    public static final String PRODUCT_NAME = "US Diving";

    public static BundleContext getContext() {
        return context;
    }

    public static final String VIEW_ID                  = "com.zalrito.usdiving.USDivingView";

    public static final String DIVE_GROUP               = "Dive";

    /**
     * Must equal the literal "Dive" that TestHandler compares trial test names against.
     */
    public static final String TEST_NAME = "Dive";

    public void start(final BundleContext bundleContext) throws Exception {
        context = bundleContext;
        
        com.zalrito.mobilitylab.Activator.setMobilityApplicationState(APPLICATION_NAME);
        com.zalrito.motionstudio.Activator.setProductName(PRODUCT_NAME);
        com.zalrito.mobilitylab.Activator.setDefaultViewID(VIEW_ID);
        
        TestTypesUtil.addV2TrialType(TEST_NAME);

        // Replaces whatever launcher was held in this static field; every later scan runs through
        // this object.
        MobilityLabRcpClient.registryScannerLauncher = new MobilityLabRcpClient.RegistryScannerLauncher() {
            @Override
            public void run() {
                try {
                    // Pushes this bundle's class loader as an extra loader for classpath scanning,
                    // so the scan can reach classes from this plug-in.
                    LooseContext.pushWithKey(ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS,
                            Collections.singletonList(getClass().getClassLoader()));
                    new JvmClientRegistryScanner().run();
                } finally {
                    // Popped in finally so the pushed context is removed even when the scan
                    // throws.
                    LooseContext.pop();
                }
            }
        };

        ArrayList<MetricDefinition> diveTestDefs = registerDiveMetrics();
        // addAll copies the two Dive metrics into the global list now; the "Common" definitions
        // appended on the next line go only into diveTestDefs and the test map entry.
        MetricDefinition.getMetricDefinitions().addAll(diveTestDefs);

        diveTestDefs.addAll(MetricDefinition.getMetricDefinitionsByTestName("Common"));
        MetricDefinition.getTestMap().put(TEST_NAME, diveTestDefs);
    }

    /**
     * Builds two unilateral, single-value metrics in the "Events" group, Start Time and Entry
     * Time, measured in seconds with a positive range and black colour.
     */
    private ArrayList<MetricDefinition> registerDiveMetrics() {
        ArrayList<MetricDefinition> diveMetricDefs = new ArrayList<MetricDefinition>();
        String group = "Events";
        String color = "#000";
        diveMetricDefs.add(new MetricDefinition(MetricDefinition.MetricType.UNILATERAL, group,
                MetricDefinition.MetricCardinality.ONE, TEST_NAME, TEST_NAME, color, "Start Time", "Start Time", "s",
                MetricDefinition.MetricRange.POSITIVE, "", true, null));
        diveMetricDefs.add(new MetricDefinition(MetricDefinition.MetricType.UNILATERAL, group,
                MetricDefinition.MetricCardinality.ONE, TEST_NAME, TEST_NAME, color, "Entry Time", "Entry Time", "s",
                MetricDefinition.MetricRange.POSITIVE, "", true, null));
        return diveMetricDefs;
    }

    public void stop(final BundleContext bundleContext) throws Exception {        
        context = null;
    }

}

/*
 * Monitor setup panel that lets two divers be configured side by side. addInputComposite lays out
 * a four-column grid: the validity label spans the whole first row, and beneath it each diver gets
 * a label group and a monitor-ID group. Each pair holds wrists, core, shins and board rows bound
 * to property keys; the second diver's keys end in _2, and its board uses custom_2. The configure
 * panel is the minimal one and the custom group is left empty. unsetUnusedBodySites turns off the
 * head, trunk, upper arms, thighs and feet for both divers, plus custom sites 3 and 4, and labels
 * the two board sites.
 */
package com.zalrito.usdiving.dialog;

import com.zalrito.mobilitylab.composites.MonitorSetupComposite;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.usdiving.view.USDivingView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class USDivingMonitorSetupComposite extends MonitorSetupComposite {

	/**
	 * These three fixed flags are passed unchanged to the superclass constructor.
	 */
	static final boolean forceLeftAndRight = false;
	static final boolean includeMeasuresInformation = false;
	static final boolean sensorNotMonitor = true;

	public USDivingMonitorSetupComposite(Composite parent, USDivingView view,
			boolean repackShellOnResize) {
		super(parent, view, repackShellOnResize, forceLeftAndRight,
				includeMeasuresInformation, sensorNotMonitor);
	}

	@Override
	protected void addInputComposite(Composite parent) {
		// Four columns fit two label-group and ID-group pairs, so Diver #1 sits in columns 1 and 2
		// and Diver #2 in columns 3 and 4 of one row.
		parent.setLayout(new GridLayout(4, false));

		GridData gridData = new GridData();
		// Width 500 and a span of 4 give the validity label a whole row of its own above both
		// divers.
		gridData.widthHint = 500;
		gridData.horizontalSpan = 4;
		validityLabel.setLayoutData(gridData);

		Group leftDiverLabelGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		leftDiverLabelGroup.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		leftDiverLabelGroup.setLayoutData(gridData);
		leftDiverLabelGroup.setText("Diver #1");
		leftDiverLabelGroup.setFont(fontRegistry.get("bold"));

		Group leftDiverGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		// The three ID columns are equal in width.
		leftDiverGroup.setLayout(new GridLayout(3, true));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		leftDiverGroup.setLayoutData(gridData);
		leftDiverGroup.setText("Monitor IDs");
		leftDiverGroup.setFont(fontRegistry.get("bold"));
		// Each call receives both groups together with the site's ID and include property keys;
		// bilateral sites take separate left and right ID keys.
		addBilateralGroup(leftDiverLabelGroup, leftDiverGroup, "Wrists",
				"config_left_arm_id", "config_right_arm_id",
				"config_include_arms");
		addUnilateralMonitorGroup(leftDiverLabelGroup, leftDiverGroup, "Core",
				"config_lumbar_id", "config_include_lumbar", true);
		addBilateralGroup(leftDiverLabelGroup, leftDiverGroup, "Shins",
				"config_left_leg_id", "config_right_leg_id",
				"config_include_legs");
		// The board row reuses the custom_1 keys, and its final argument is false where the core
		// row passes true.
		addUnilateralMonitorGroup(leftDiverLabelGroup, leftDiverGroup, "Board",
				"config_custom_1_id", "config_include_custom_1", false);

		Group rightDiverLabelGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		rightDiverLabelGroup.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		rightDiverLabelGroup.setLayoutData(gridData);
		rightDiverLabelGroup.setText("Diver #2");
		rightDiverLabelGroup.setFont(fontRegistry.get("bold"));

		Group rightDiverGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		rightDiverGroup.setLayout(new GridLayout(3, true));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		rightDiverGroup.setLayoutData(gridData);
		rightDiverGroup.setText("Monitor IDs");
		rightDiverGroup.setFont(fontRegistry.get("bold"));
		// Same sequence of sites as Diver #1; each key carries the _2 suffix, except the board
		// row, which uses custom_2.
		addBilateralGroup(rightDiverLabelGroup, rightDiverGroup, "Wrists",
				"config_left_arm_id_2", "config_right_arm_id_2",
				"config_include_arms_2");
		addUnilateralMonitorGroup(rightDiverLabelGroup, rightDiverGroup,
				"Core", "config_lumbar_id_2", "config_include_lumbar_2", true);
		addBilateralGroup(rightDiverLabelGroup, rightDiverGroup, "Shins",
				"config_left_leg_id_2", "config_right_leg_id_2",
				"config_include_legs_2");
		addUnilateralMonitorGroup(rightDiverLabelGroup, rightDiverGroup,
				"Board", "config_custom_2_id", "config_include_custom_2", false);
	}

	/**
	 * Empty override, so no custom group is added.
	 */
	@Override
	protected void addCustomGroup() {

	}

	@Override
	protected void addConfigurePanel(Composite configurePanel) {
		// Uses the minimal configure panel in place of the superclass's default panel.
		super.addMinimalConfigurePanel(configurePanel);
	}

    @Override
    protected void unsetUnusedBodySites() {
        // Include flags are stored as the string "false".
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_head", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_trunk", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_upper_arms", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_thighs", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_feet", "false");

        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_head_2", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_trunk_2", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_upper_arms_2", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_thighs_2", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_feet_2", "false");


        // Custom sites 3 and 4 are switched off because only custom 1 and 2 serve as the two
        // boards.
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_custom_3", "false");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_include_custom_4", "false");

        // These labels name the custom_1 and custom_2 sites used by the two board rows.
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_custom_1_label", "Board");
        MobilityLabPropertyManager.getInstance().setPropertyValue("config_custom_2_label", "Board 2");
    }
}

// Stand-in for the Mobility Lab host: the monitor set-up form. Monitor ids and include flags are kept in MobilityLabPropertyManager.
package com.zalrito.mobilitylab.composites;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.views.AppBaseView;
import com.zalrito.motionstudio.util.FontUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class MonitorSetupComposite extends Composite {
	protected final AppBaseView view;
	protected Label validityLabel;
	protected FontRegistry fontRegistry = FontUtil.getRegistry();
	private final Map<String, Text> idFields = new LinkedHashMap<>();
	private final Map<String, Button> includeBoxes = new LinkedHashMap<>();
	private final Map<Text, Button> includeOfField = new LinkedHashMap<>();

	public MonitorSetupComposite(Composite parent, AppBaseView view, boolean repackShellOnResize,
			boolean forceLeftAndRight, boolean includeMeasuresInformation, boolean sensorNotMonitor) {
		super(parent, SWT.NONE);
		this.view = view;
		validityLabel = new Label(this, SWT.WRAP);
		addInputComposite(this);
		addCustomGroup();
		Composite configurePanel = new Composite(this, SWT.NONE);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.horizontalSpan = ((GridLayout) getLayout()).numColumns;
		configurePanel.setLayoutData(gridData);
		addConfigurePanel(configurePanel);
		validate();
	}

	protected abstract void addInputComposite(Composite parent);

	protected void addCustomGroup() {
	}

	protected void addConfigurePanel(Composite configurePanel) {
		addMinimalConfigurePanel(configurePanel);
	}

	/** Switches off the body sites that the app does not use; the app decides which. */
	protected void unsetUnusedBodySites() {
	}

	protected void addBilateralGroup(Group labelGroup, Group monitorGroup, String name, String leftKey,
			String rightKey, String includeKey) {
		Button include = addSite(labelGroup, monitorGroup, name, includeKey, true);
		includeOfField.put(addIdField(monitorGroup, leftKey, name + " (left)"), include);
		includeOfField.put(addIdField(monitorGroup, rightKey, name + " (right)"), include);
		include.moveBelow(null);
	}

	protected void addUnilateralMonitorGroup(Group labelGroup, Group monitorGroup, String name, String idKey,
			String includeKey, boolean includedByDefault) {
		Button include = addSite(labelGroup, monitorGroup, name, includeKey, includedByDefault);
		includeOfField.put(addIdField(monitorGroup, idKey, name), include);
		new Label(monitorGroup, SWT.NONE);
		include.moveBelow(null);
	}

	private Button addSite(Group labelGroup, Group monitorGroup, String name, String includeKey, boolean included) {
		Label label = new Label(labelGroup, SWT.NONE);
		label.setText(name);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		Button include = new Button(monitorGroup, SWT.CHECK);
		include.setText("Include");
		String value = MobilityLabPropertyManager.getInstance().getPropertyValue(includeKey);
		include.setSelection(value == null ? included : Boolean.parseBoolean(value));
		include.addListener(SWT.Selection, e -> validate());
		includeBoxes.put(includeKey, include);
		return include;
	}

	private Text addIdField(Group monitorGroup, String key, String site) {
		Text field = new Text(monitorGroup, SWT.BORDER);
		field.setMessage(site);
		String value = MobilityLabPropertyManager.getInstance().getPropertyValue(key);
		field.setText(value == null ? "" : value);
		field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		field.addListener(SWT.Modify, e -> validate());
		idFields.put(key, field);
		return field;
	}

	/** Says which included site has no monitor id; true when none. */
	private boolean validate() {
		for (Map.Entry<Text, Button> entry : includeOfField.entrySet()) {
			if (entry.getValue().getSelection() && entry.getKey().getText().trim().isEmpty()) {
				validityLabel.setText("Enter a monitor id for " + entry.getKey().getMessage());
				return false;
			}
		}
		validityLabel.setText("Configuration is valid");
		return true;
	}

	protected void addMinimalConfigurePanel(Composite configurePanel) {
		configurePanel.setLayout(new GridLayout(1, false));
		Button configure = new Button(configurePanel, SWT.PUSH);
		configure.setText("Configure");
		configure.addListener(SWT.Selection, e -> configure());
	}

	private void configure() {
		if (!validate()) {
			return;
		}
		unsetUnusedBodySites();
		MobilityLabPropertyManager properties = MobilityLabPropertyManager.getInstance();
		idFields.forEach((key, field) -> properties.setPropertyValue(key, field.getText().trim()));
		includeBoxes.forEach((key, box) -> properties.setPropertyValue(key, String.valueOf(box.getSelection())));
		view.setConfigured(true);
	}
}

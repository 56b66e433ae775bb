/*
 * Modal dialog that stops the hardware through the shared view's state machine as soon as it is
 * constructed. Its dialog area holds a USDivingMonitorSetupComposite that fills the space. The
 * button bar override never calls super, so no buttons are created, and the dialog is closed with
 * the shell's close control.
 */
package com.zalrito.usdiving.dialog;

import com.zalrito.mobilitylab.composites.MonitorSetupComposite;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.usdiving.view.USDivingView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfigurationDialog extends Dialog {
    Label validationLabel;

    private USDivingView view;

    public ConfigurationDialog(Shell parentShell, USDivingView view) {
        super(parentShell);
        this.view = view;

        // The cast throws ClassCastException if the shared provider is not an RCPModelProvider.
        RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();

        // Runs in the constructor, so the hardware stops even if the dialog is never opened.
        provider.getView().getStateMachine().hardwareStop();

        setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayout(new GridLayout());

        // Passed as repackShellOnResize, so the composite may repack this dialog's shell when it
        // resizes.
        boolean resizeParent = true;

        MonitorSetupComposite monitorSetup = new USDivingMonitorSetupComposite(parent, view, resizeParent);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        monitorSetup.setLayoutData(gridData);

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayout(new GridLayout(1, false));

        GridData gridData = new GridData(GridData.END, SWT.FILL, true, false);
        // A height hint of zero collapses the empty button bar.
        gridData.heightHint = 0;

        parent.setLayoutData(gridData);
    }

}

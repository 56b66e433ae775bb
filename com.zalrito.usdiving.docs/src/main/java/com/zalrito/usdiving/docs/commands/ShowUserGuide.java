/*
 * Eclipse command handler that finds the docs plug-in's root folder on disk through PackageUtil,
 * builds the user guide PDF path beneath it and opens that file with the desktop's default viewer.
 */
package com.zalrito.usdiving.docs.commands;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Command handler that opens the user guide
 * 
 */
public class ShowUserGuide implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		File file = new File(PackageUtil.getPluginFolder("com.zalrito.usdiving.docs") + "/documents/USD_User_Guide.pdf");
		
		try {
			// open the bundled PDF with the system's default viewer
			if (file.exists()) {
				Desktop d = Desktop.getDesktop();
				d.open(new File(file.getAbsolutePath()));
			}
		} catch (IOException e) {
			// Open failures are only printed; execute still returns null and raises no
			// ExecutionException.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		// The handler is always enabled and handled, so it never needs to notify the listeners it
		// ignores.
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

// Stand-in for the Mobility Lab host: the program's fonts, with a "bold" one.
package com.zalrito.motionstudio.util;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;

public class FontUtil {
	private static FontRegistry registry;

	public static FontRegistry getRegistry() {
		if (registry == null) {
			registry = new FontRegistry();
			registry.put("bold", registry.defaultFontDescriptor().setStyle(SWT.BOLD).getFontData());
		}
		return registry;
	}
}

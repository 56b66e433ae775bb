package com.zalrito.usdiving.example;

import java.security.CodeSource;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/** Tells FrameworkUtil.getBundle the bundle of a class loaded from the class path: the one installed for its jar or folder. */
public class BundleLocator implements FrameworkUtilHelper {
	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		CodeSource codeSource = classFromBundle.getProtectionDomain().getCodeSource();
		return codeSource == null ? Optional.empty()
				: Optional.ofNullable(Main.bundlesByCodeSource.get(codeSource.getLocation().toString()));
	}
}

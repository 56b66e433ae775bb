// Stand-in for the Alcina framework: marks a class to register under a registry point.
package cc.alcina.framework.common.client.logic.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RegistryLocation {
	Class<?> registryPoint();
}

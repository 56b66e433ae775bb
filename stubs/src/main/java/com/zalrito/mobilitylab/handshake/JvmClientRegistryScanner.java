// Stand-in for the Mobility Lab host: registers the @RegistryLocation classes found through the class loaders in the context.
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.util.ClasspathScanner;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JvmClientRegistryScanner {
	private static final Map<Class<?>, Set<Class<?>>> registry = new ConcurrentHashMap<>();

	public static Set<Class<?>> lookup(Class<?> registryPoint) {
		return registry.getOrDefault(registryPoint, Set.of());
	}

	public void run() {
		List<ClassLoader> classLoaders = LooseContext.get(ClasspathScanner.CONTEXT_EXTRA_CLASSLOADERS);
		try (ScanResult result = new ClassGraph().overrideClassLoaders(classLoaders.toArray(new ClassLoader[0]))
				.enableClassInfo().enableAnnotationInfo().scan()) {
			for (ClassInfo info : result.getClassesWithAnnotation(RegistryLocation.class)) {
				Class<?> clazz = info.loadClass();
				registry.computeIfAbsent(clazz.getAnnotation(RegistryLocation.class).registryPoint(),
						k -> new LinkedHashSet<>()).add(clazz);
			}
		}
	}
}

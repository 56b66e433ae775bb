// Stand-in for the Alcina framework: the context key under which extra class loaders are handed to the scanner.
package cc.alcina.framework.entity.util;

public class ClasspathScanner {
	public static final String CONTEXT_EXTRA_CLASSLOADERS = ClasspathScanner.class.getName() + ".CONTEXT_EXTRA_CLASSLOADERS";
}

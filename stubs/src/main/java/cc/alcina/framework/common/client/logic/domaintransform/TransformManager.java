// Stand-in for the Alcina framework: the in-memory store of domain objects (nothing is persisted).
package cc.alcina.framework.common.client.logic.domaintransform;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TransformManager {
	private static final TransformManager instance = new TransformManager();
	private final Map<Class<?>, Collection<Object>> objects = new ConcurrentHashMap<>();
	private long nextLocalId = 1;

	public static TransformManager get() {
		return instance;
	}

	public synchronized <T> T createDomainObject(Class<T> clazz) {
		try {
			T object = clazz.getDeclaredConstructor().newInstance();
			((DomainObject) object).localId = nextLocalId++;
			getCollection(clazz).add(object);
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> Collection<T> getCollection(Class<T> clazz) {
		return (Collection<T>) objects.computeIfAbsent(clazz, k -> new CopyOnWriteArrayList<>());
	}

	/** The objects of a class that pass the filter, such as the children of one object. */
	public <T> List<T> select(Class<T> clazz, Predicate<T> filter) {
		return getCollection(clazz).stream().filter(filter).collect(Collectors.toList());
	}

	public Long getLocalIdForClientInstance(Object object) {
		return ((DomainObject) object).localId;
	}
}

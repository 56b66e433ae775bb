// Stand-in for the Alcina framework: the in-memory store of domain objects (nothing is persisted).
package cc.alcina.framework.common.client.logic.domaintransform;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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

	public Long getLocalIdForClientInstance(Object object) {
		return ((DomainObject) object).localId;
	}
}

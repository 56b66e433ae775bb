// Stand-in for the Alcina framework (used by the Mobility Lab host): a thread's stack of keyed values.
package cc.alcina.framework.common.client.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

public class LooseContext {
	private static final ThreadLocal<Deque<Map<String, Object>>> stack = ThreadLocal.withInitial(ArrayDeque::new);

	public static void pushWithKey(String key, Object value) {
		stack.get().push(Map.of(key, value));
	}

	public static void pop() {
		stack.get().pop();
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		for (Map<String, Object> frame : stack.get()) {
			if (frame.containsKey(key)) {
				return (T) frame.get(key);
			}
		}
		return null;
	}
}

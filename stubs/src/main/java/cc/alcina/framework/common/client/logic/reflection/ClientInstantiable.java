// Stand-in for the Alcina framework: marks a class the client may instantiate.
package cc.alcina.framework.common.client.logic.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ClientInstantiable {
}

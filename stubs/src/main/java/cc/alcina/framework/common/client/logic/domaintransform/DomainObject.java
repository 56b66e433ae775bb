// Stand-in for the Alcina framework: what every domain object has, its id (0 until persisted) and local id.
package cc.alcina.framework.common.client.logic.domaintransform;

public abstract class DomainObject {
	long id;
	long localId;

	public long getId() {
		return id;
	}

	public long getLocalId() {
		return localId;
	}
}

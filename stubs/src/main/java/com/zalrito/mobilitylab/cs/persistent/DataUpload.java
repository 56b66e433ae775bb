// Stand-in for the Mobility Lab host: the upload record of a trial's data, with its notes.
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;

public class DataUpload extends DomainObject {
	private String notes;

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}

// Stand-in for the Mobility Lab host: a handler of one protocol request, and the host's study subject handlers.
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;

import java.util.Map;

public interface ModelProtocolHandler {
	ModelProtocol handlesRequest();

	String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException;

	/** The subject named by the parameters id and localId. */
	static StudySubject requestedSubject(Map<String, String[]> parameterMap) throws ModelProtocolException {
		StudySubject subject = ModelProvider.getInstance().getStudySubject(Long.parseLong(parameterMap.get("id")[0]),
				Long.parseLong(parameterMap.get("localId")[0]));
		if (subject == null) {
			throw new ModelProtocolException("No such study subject.");
		}
		return subject;
	}

	/** Adds a subject named by the parameter name to the default study. */
	class AddStudySubjectProtocolHandler implements ModelProtocolHandler {
		public ModelProtocol handlesRequest() {
			return null;
		}

		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			ModelProvider provider = ModelProvider.getInstance();
			Study study = provider.getStudy(provider.getDefaultStudyName());
			if (study == null) {
				throw new ModelProtocolException("No study is selected.");
			}
			StudySubject subject = (StudySubject) TransformManager.get().createDomainObject(StudySubject.class);
			subject.setStudy(study);
			subject.setName(parameterMap.get("name")[0]);
			return null;
		}
	}

	/** Renames the subject named by id and localId to the parameter name. */
	class EditStudySubjectProtocolHandler implements ModelProtocolHandler {
		public ModelProtocol handlesRequest() {
			return null;
		}

		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			requestedSubject(parameterMap).setName(parameterMap.get("name")[0]);
			return null;
		}
	}

	/** Deletes the subject named by id and localId, with its sessions and trials. */
	class DeleteStudySubjectProtocolHandler implements ModelProtocolHandler {
		public ModelProtocol handlesRequest() {
			return null;
		}

		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			StudySubject subject = requestedSubject(parameterMap);
			subject.provideSessions().forEach(session -> {
				session.provideTrials().forEach(RCPModelProvider.getInstance()::deleteTrial);
				TransformManager.get().getCollection(Session.class).remove(session);
			});
			TransformManager.get().getCollection(StudySubject.class).remove(subject);
			return null;
		}
	}
}

/*
 * Serves static files packed under the bundle's content folder over HTTP, and defines the model
 * protocol handlers that the diving web pages call. Each handler is registered against
 * ModelProtocolHandler and claims one request type through handlesRequest. Its processRequest
 * reads the string-array parameters, works on the study, trials and divers through ModelProvider,
 * and returns JSON text or null. Handlers that add, edit or delete divers or delete dives then run
 * GetDiveStudyProtocolHandler, so the caller gets the refreshed study in the same response.
 * Recording settings go to the shared USDivingView, and the zoom level goes through
 * USDivingPropertyManager.
 */
package com.zalrito.usdiving.servlet;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import com.zalrito.common.util.jvm.ApdmHDFtoJson;
import com.zalrito.common.util.jvm.HdfExportOptions;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.servlets.AppBaseServlet;
import com.zalrito.motionstudio.models.VideoFile;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.usdiving.Activator;
import com.zalrito.usdiving.properties.USDivingPropertyManager;
import com.zalrito.usdiving.util.DiveTypeUtil;
import com.zalrito.usdiving.view.USDivingView;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;

public class USDivingServlet extends AppBaseServlet
{

	private static final long serialVersionUID = -4696887038305646947L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The path info is the part of the request after the servlet mapping, so a request for
		// /index.html looks up the bundle entry content/index.html.
		String urlPath = "content" + request.getPathInfo();
		Bundle bundle = Activator.getContext().getBundle();
		URL url = bundle.getEntry(urlPath);
		// getEntry gives null when the bundle has no such entry, and the request is then answered
		// with 404.
		if (url == null) {
			System.out.println("USDivingServlet: Could not find file at URL " + urlPath);
			sendErrorResponse(response, null, HttpServletResponse.SC_NOT_FOUND, "Could not find file at: " + urlPath);
			return;
		}

		String urlFileName = url.getFile();
		// This first guess comes from the JDK's default MIME table, which falls back to
		// application/octet-stream for extensions it does not know. The checks below override it
		// for common web types, the first match wins, and any other extension keeps the table's
		// value.
		String mimeType = MimetypesFileTypeMap.getDefaultFileTypeMap().getContentType(urlFileName);

		// make sure we have correct mime type for everything
		if (url.getFile().endsWith("mp4")) {
			mimeType = "video/mp4";
		} else if (url.getFile().endsWith(".css")) {
			mimeType = "text/css";
		} else if (url.getFile().endsWith(".html") || url.getFile().endsWith(".htm")) {
			mimeType = "text/html";
		} else if (url.getFile().endsWith(".json")) {
			mimeType = "application/json";
		} else if (url.getFile().endsWith(".js")) {
			mimeType = "application/javascript";
		} else if (url.getFile().endsWith(".png")) {
			mimeType = "image/png";
		}

		// now serve any full URL
		response.setContentType(mimeType);
		// The content type is set first so that it is in place before serveUrl streams the entry.
		serveUrl(response, url);
	}

	/**
	 * Fetches the app's view from the RCP model provider, or logs and returns null if the provider
	 * or its view is missing. The casts throw ClassCastException if either one is of another type.
	 */
	private static USDivingView getUSDivingAppView() {
		RCPModelProvider modelProvider = (RCPModelProvider) ModelProvider.getInstance();
		if (modelProvider == null) {
			LoggingUtil.logError("ModelProvider instance returned null");
			return null;
		}

		USDivingView view = (USDivingView) modelProvider.getView();
		if (view == null) {
			LoggingUtil.logError("USDivingView returned null");
			return null;
		}
		return view;
	}

	/**
	 * Builds the page's main JSON, {"studyData": study tree, "trialMatches": pairs}. Each trial
	 * node in the tree gets video flags, and each pair is two completed trials with equal dates,
	 * which the pages treat as dives recorded together.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class GetDiveStudyProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_dive_study;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				ModelProvider provider = ModelProvider.getInstance();
				Study study = provider.getStudy(provider.getDefaultStudyName());
				// The default study is created on first use, so an empty workspace returns an
				// empty study instead of failing.
				if (study == null) {
					study = provider.addStudy(provider.getDefaultStudyName(), "US Diving Study", true);
				}

				// check for any concurrent dives
				ArrayList<Trial> allTrials = study.provideCompletedTrials();

				Trial curTrial, match;
				Map<String, Long> matchMap;
				ArrayList<Map<String, Long>> trialMatches = new ArrayList<Map<String, Long>>();
				// Each trial is compared with every later trial, so each pair is reported once, in
				// list order. For example, three trials sharing a date give the pairs (0,1), (0,2)
				// and (1,2).
				for (int i = 0; i < allTrials.size(); i++) {
					curTrial = allTrials.get(i);
					for (int k = i + 1; k < allTrials.size(); k++) {
						if (curTrial.getDate().equals(allTrials.get(k).getDate())) {
							match = allTrials.get(k);
							matchMap = new HashMap<String, Long>();
							matchMap.put("id", curTrial.getId());
							matchMap.put("localId", TransformManager.get().getLocalIdForClientInstance(curTrial));
							matchMap.put("subjectId", curTrial.getStudySubject().getId());
							matchMap.put("subjectLocalId", curTrial.getStudySubject().getLocalId());

							matchMap.put("matchId", match.getId());
							matchMap.put("matchLocalId", match.getLocalId());
							matchMap.put("matchSubjectId", match.getStudySubject().getId());
							matchMap.put("matchSubjectLocalId", match.getStudySubject().getLocalId());
							// The diver number is parsed from the first trial's upload notes.
							// Notes that are not a whole number throw NumberFormatException, and
							// the outer catch turns that into the generic JSON error.
							matchMap.put("diverNumber", Long.valueOf(curTrial.getDataUpload().getNotes()));
							trialMatches.add(matchMap);
						}
					}
				}

				Map<String, Object> jsonMap = new HashMap<String, Object>();

				Map<String, Object> studyJson = study.generateJsonMap(true, true);

				// Augment the studyJson with video data
				ArrayList<VideoFile> videoFiles = VideoFile.getVideoFiles();
				// The study map must nest "children" three levels deep: divers, then sessions,
				// then trials. A missing list throws NullPointerException, which is reported as
				// unable to retrieve study data.
				ArrayList<Map<String, Object>> diversJson = (ArrayList) studyJson.get("children");
				for (Map<String, Object> diverJson : diversJson) {
					ArrayList<Map<String, Object>> sessionsJson = (ArrayList) diverJson.get("children");
					for (Map<String, Object> sessionJson : sessionsJson) {
						ArrayList<Map<String, Object>> trialsJson = (ArrayList) sessionJson.get("children");
						for (Map<String, Object> trialJson : trialsJson) {
							// The casts need the id and localId values to be Long. The trial is
							// looked up again only to read its file name.
							long id = (Long) trialJson.get("id");
							long localId = (Long) trialJson.get("localId");
							Trial trial = ModelProvider.getInstance().getTrial(id, localId);
							String fileName = trial.getFileName();
							// Attempt to match the inertial recording to a
							// video file
							VideoFile matchingVideoFile = null;
							// This is a linear scan, and the first video whose inertial recording
							// name equals the trial's file name is used.
							for (VideoFile videoFile : videoFiles) {
								if (videoFile.getInertialRecordingName().equals(fileName)) {
									matchingVideoFile = videoFile;
									break;
								}
							}
							// The flags are the strings "true" and "false", not booleans.
							// "available" always equals "retrieved", so a video counts as
							// available only once it has been pulled from the camera.
							Map<String, Object> videoMap = new HashMap<String, Object>();
							if (matchingVideoFile == null) {
								videoMap.put("exists", "false");
								videoMap.put("retrieved", "false");
								videoMap.put("available", "false");
							} else {
								videoMap.put("exists", "true");
								if (matchingVideoFile.isRetrievedFromCamera()) {
									videoMap.put("retrieved", "true");
									videoMap.put("available", "true");
								} else {
									videoMap.put("retrieved", "false");
									videoMap.put("available", "false");
								}
							}
							trialJson.put("video", videoMap);
						}
					}
				}

				jsonMap.put("studyData", studyJson);
				jsonMap.put("trialMatches", trialMatches);
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (NullPointerException e) {
				// A NullPointerException anywhere above, such as a missing children list, trial or
				// subject, is reported as missing data. Any other failure is reported as a JSON
				// problem.
				throw new ModelProtocolException("Unable to retrieve study data");
			} catch (Exception e) {
				throw new ModelProtocolException("Unable generate JSON for study data");
			}
		}
	}

	/**
	 * Adds the subject through the shared handler and then returns the refreshed study JSON. Both
	 * calls get the same parameter map.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class AddDiverProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.add_diver;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			new ModelProtocolHandler.AddStudySubjectProtocolHandler().processRequest(parameterMap);
			return new GetDiveStudyProtocolHandler().processRequest(parameterMap);
		}
	}

	/**
	 * Edits the subject through the shared handler and then returns the refreshed study JSON.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class EditDiverProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.edit_diver;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			new ModelProtocolHandler.EditStudySubjectProtocolHandler().processRequest(parameterMap);
			return new GetDiveStudyProtocolHandler().processRequest(parameterMap);
		}
	}

	/**
	 * Deletes the subject through the shared handler and then returns the refreshed study JSON.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class DeleteDiverProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_diver;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			new ModelProtocolHandler.DeleteStudySubjectProtocolHandler().processRequest(parameterMap);
			return new GetDiveStudyProtocolHandler().processRequest(parameterMap);
		}
	}

	/**
	 * Checks the two diver slots and stores the dive type, board type and divers on the view for
	 * the next recording. It returns null when it succeeds.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class SetDiveRecordingDataProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_dive_recording_data;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				USDivingView view = getUSDivingAppView();
				// diveType and boardType are required. A missing key makes get return null, and
				// indexing that throws NullPointerException, which becomes the generic error.
				String diveType = parameterMap.get("diveType")[0];
				String boardType = parameterMap.get("boardType")[0];
				String diverOneIdStr = null, diverOneLocalIdStr = null, diverTwoIdStr = null, diverTwoLocalIdStr = null;
				if (parameterMap.containsKey("diverOneId")) {
					diverOneIdStr = parameterMap.get("diverOneId")[0];
				}
				if (parameterMap.containsKey("diverOneLocalId")) {
					diverOneLocalIdStr = parameterMap.get("diverOneLocalId")[0];
				}
				if (parameterMap.containsKey("diverTwoId")) {
					diverTwoIdStr = parameterMap.get("diverTwoId")[0];
				}
				if (parameterMap.containsKey("diverTwoLocalId")) {
					diverTwoLocalIdStr = parameterMap.get("diverTwoLocalId")[0];
				}

				ArrayList<StudySubject> divers = new ArrayList<StudySubject>();

				// A slot needs both its id and its localId, or it holds null. The list therefore
				// always has two entries, diver one and then diver two.
				if (diverOneIdStr == null || diverOneLocalIdStr == null) {
					// They did not select one of the divers
					divers.add(null);
				} else {
					divers.add(ModelProvider.getInstance().getStudySubject(Long.valueOf(diverOneIdStr),
							Long.valueOf(diverOneLocalIdStr)));
				}

				if (diverTwoIdStr == null || diverTwoLocalIdStr == null) {
					// They did not select one of the divers
					divers.add(null);
				} else {
					divers.add(ModelProvider.getInstance().getStudySubject(Long.valueOf(diverTwoIdStr),
							Long.valueOf(diverTwoLocalIdStr)));
				}

				// The == compares references, so this rejects two empty slots and two slots that
				// resolve to the same object. A single empty slot is allowed, for example a dive
				// with only diver two chosen.
				if (divers.get(0) == divers.get(1)) {
					if (divers.get(0) == null) {
						throw new ModelProtocolException("Cannot start dive with no divers selected.");
					}
					throw new ModelProtocolException("Cannot start dive where diver 1 and diver 2 are the same.");
				}

				// The view is changed only after the checks pass, so a rejected request leaves the
				// earlier settings in place. A null view fails here with the generic error.
				view.setDiveType(diveType);
				view.setBoardType(boardType);
				view.setCurrentDivers(divers);

				return null;
			} catch (ModelProtocolException e) {
				// Validation errors keep their own message, and only other failures are replaced
				// with the generic one.
				throw e;
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to set recording data.");
			}

		}
	}

	/**
	 * Gives up to four selected trials the test definition for the new dive and board type. It
	 * returns null when it succeeds.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class EditDiveTypeProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.edit_dive_type;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				// Get the diveType and boardType parameters
				String diveType = parameterMap.get("diveType")[0];
				String boardType = parameterMap.get("boardType")[0];

				// Iterate over the four possible dives
				for (int i = 1; i < 5; i++) {
					// Get the id and localId strings
					String idString = parameterMap.get("id" + i)[0];
					// If the ids are empty, that means no dive was selected at
					// that index of the array
					if (idString.isEmpty()) {
						// An empty id marks an unused slot, but the keys id1 to id4 must all be
						// present or the request fails. For example, id1="12" with id2 to id4
						// empty edits one trial, using localId1.
						continue;
					}
					// Get the id and localId numbers
					long id = Long.valueOf(idString);
					long localId = Long.valueOf(parameterMap.get("localId" + i)[0]);

					// Get the trial to edit
					Trial trial = ModelProvider.getInstance().getTrial(id, localId);

					// Get the new test definition
					TestDefinition testDefinition = DiveTypeUtil.getDiveDefinition(trial.getStudy(), diveType, boardType,
							true);

					// Set the test definition of the trial
					trial.setTestDefinition(testDefinition);
				}
				// Trials changed before a later slot fails stay changed, because nothing is
				// undone.
				return null;
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to change dive type and/or board type.");
			}
		}
	}

	/**
	 * Deletes the listed trials and returns the refreshed study JSON.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class DeleteDivesProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.delete_dives;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				// ids and localIds are comma-separated lists matched by position. For example, ids
				// "5,7" with localIds "0,3" deletes trials (5,0) and (7,3). localIds needs at
				// least as many entries as ids.
				String ids[] = parameterMap.get("ids")[0].split(",");
				String localIds[] = parameterMap.get("localIds")[0].split(",");
				for (int i = 0; i < ids.length; i++) {
					// Get the id and localId numbers
					long id = Long.valueOf(ids[i]);
					long localId = Long.valueOf(localIds[i]);

					// Get the trial to delete
					Trial trial = ModelProvider.getInstance().getTrial(id, localId);

					// A missing trial stops the loop with its own message, and trials deleted
					// before it stay deleted.
					if (trial == null) {
						throw new ModelProtocolException("Attempted to find trial that does not exist in the database.");
					}

					RCPModelProvider.getInstance().deleteTrial(trial);
				}
				return new GetDiveStudyProtocolHandler().processRequest(parameterMap);
			} catch (ModelProtocolException e) {
				throw e;
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to change dive type and/or board type.");
			}
		}
	}
	
	/**
	 * Returns the accelerometer and gyroscope data of one recording file from the monitorData
	 * folder as JSON text.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class GetRawDataProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_raw_data;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			// Get the filename and path
			String dataFile = parameterMap.get("fileName")[0];
			String dataDirectory = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + "monitorData";
			String filePath = dataDirectory + File.separator + dataFile;
			try {
				// Both paths are made canonical, which resolves ".." segments and links before the
				// prefix check, so a name such as "../x" is rejected. The appended separator keeps
				// a sibling folder like monitorData2 from passing.
				String basePath = new File(dataDirectory).getCanonicalPath();
				String canonicalPath = new File(filePath).getCanonicalPath();
				if (!canonicalPath.startsWith(basePath + File.separator)) {
					throw new ModelProtocolException("Unable to get raw data for " + filePath);
				}
			} catch (IOException e) {
				throw new ModelProtocolException("Unable to get raw data for " + filePath);
			}
			
			// Select which sensors to include
			HdfExportOptions options = new HdfExportOptions();
			ArrayList<String> sensors = new ArrayList<>();
			sensors.add("Accelerometers");
			sensors.add("Gyroscopes");
			options.setSensors(sensors);
			
			// Return a json object with the ascii data
			try {
				// The export is collected in memory and turned into a string with the platform
				// default charset.
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				ApdmHDFtoJson.exportToJson(filePath, outStream, options);
				return outStream.toString();
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to get raw data for " + filePath);
			}

		}
	}
	
	/**
	 * Sets the start and entry times of one trial and returns null.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class SetDiveTimesProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_dive_times;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				// Get the id and localId numbers
				long id = Long.valueOf(parameterMap.get("id")[0]);
				long localId = Long.valueOf(parameterMap.get("localId")[0]);
				// Both times are parsed as doubles and passed unchanged to
				// DiveTypeUtil.setDiveTimes. A value that is not a number fails the request.
				double startTime = Double.valueOf(parameterMap.get("startTime")[0]);
				double entryTime = Double.valueOf(parameterMap.get("entryTime")[0]);

				// Get the trial to edit
				Trial trial = ModelProvider.getInstance().getTrial(id, localId);

				// Set the dive start and entry times
				DiveTypeUtil.setDiveTimes(trial, startTime, entryTime);

				return null;
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to set entry time for dive.");
			}
		}
	}
	
	/**
	 * Stores the zoom_level parameter as given, with no check that it is a number, and returns
	 * null.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class SetZoomLevelProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_zoom_level;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				// Get the zoom level from the parameter map
				String zoomLevel = parameterMap.get("zoom_level")[0];
				
				// Set the zoom level in the properties file
				USDivingPropertyManager.getInstance().setPropertyValue(USDivingPropertyManager.ZOOM_LEVEL, zoomLevel);
				
				return null;
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to set app zoom level.");
			}
		}
	}
	
	/**
	 * Returns the stored zoom level as {"zoomLevel": value}. The key differs from the zoom_level
	 * parameter name used to set it.
	 */
	@RegistryLocation(registryPoint = ModelProtocolHandler.class)
	@ClientInstantiable
	public static class GetZoomLevelProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_zoom_level;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				// Build the json map with the zoom level
				Map<String, Object> jsonMap = new HashMap<String, Object>();
				jsonMap.put("zoomLevel", USDivingPropertyManager.getInstance().getPropertyValue(USDivingPropertyManager.ZOOM_LEVEL));

				// Return a json object with the zoom level
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to retrieve app zoom level.");
			}
		}
	}

}

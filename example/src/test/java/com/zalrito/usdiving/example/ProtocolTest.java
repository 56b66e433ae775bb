/*
 * Exercises the protocol requests the dive page posts to /usdiving/protocol through Host.post,
 * checking the JSON answers or the in-memory objects afterwards. Every test shares one started
 * program and study, opened once in start, so each test adds divers under its own names and picks
 * them out of the shared study with diver and find. dive saves a pair of dives the way a recording
 * does, through DiveTypeUtil.saveDive, and returns them in diver order.
 */
package com.zalrito.usdiving.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.models.VideoFile;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.usdiving.util.DiveTypeUtil;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.WritableGroup;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProtocolTest {
	@BeforeAll
	static void start() throws Exception {
		Host.openStudy();
	}

	/** Two new divers' dive, saved as a recording saves it. */
	private static List<Trial> dive(String diver1, String diver2, String fileName) throws Exception {
		// Saves with dive type 101A on the 1m board; the first Trial returned belongs to diver1,
		// as the first test checks against Ann.
		return DiveTypeUtil.saveDive(Host.addDiver(diver1), Host.addDiver(diver2), new File(fileName), new Date(),
				"101A", "1m");
	}

	/**
	 * A linear search that compares as text, so a numeric localId matches its string form; gives
	 * null when no element matches.
	 */
	private static JsonNode find(JsonNode array, String field, String value) {
		for (JsonNode element : array) {
			if (element.get(field).asText().equals(value)) {
				return element;
			}
		}
		return null;
	}

	private static JsonNode diver(JsonNode answer, String name) {
		// Divers are the children of studyData; each diver's children are sessions, and each
		// session's children are dives.
		return find(answer.get("studyData").get("children"), "name", name);
	}

	@Test
	void studyHoldsDiversWithTheirDivesVideoStateAndTheDivesRecordedTogether() throws Exception {
		List<Trial> dives = dive("Ann", "Ben", "together.h5");
		// The video file's name matches the dive's file, and its true flag is expected back as
		// video.retrieved.
		VideoFile.getVideoFiles().add(new VideoFile("together.h5", true));

		JsonNode answer = Host.post("get_dive_study").json();

		JsonNode session = diver(answer, "Ann").get("children").get(0);
		assertEquals("Ad-Hoc", session.get("name").asText());
		JsonNode dive = session.get("children").get(0);
		assertEquals(dives.get(0).getLocalId(), dive.get("localId").asLong());
		assertEquals("true", dive.get("video").get("retrieved").asText());
		// The match entry keyed by the first dive's localId names the second dive and its diver,
		// with diverNumber 1.
		JsonNode match = find(answer.get("trialMatches"), "localId", Host.ids(dives.get(0))[1]);
		assertEquals(dives.get(1).getLocalId(), match.get("matchLocalId").asLong());
		assertEquals(dives.get(1).getStudySubject().getLocalId(), match.get("matchSubjectLocalId").asLong());
		assertEquals(1, match.get("diverNumber").asLong());
	}

	@Test
	void diversAreAddedRenamedAndDeletedEachAnsweringWithTheStudy() throws Exception {
		JsonNode cal = diver(Host.post("add_diver", "name", "Cal").json(), "Cal");
		// Both ids are read as text so they can be posted back unchanged.
		String id = cal.get("id").asText(), localId = cal.get("localId").asText();

		JsonNode edited = Host.post("edit_diver", "id", id, "localId", localId, "name", "Cole").json();
		// Renaming keeps the diver's localId.
		assertEquals(localId, diver(edited, "Cole").get("localId").asText());

		JsonNode deleted = Host.post("delete_diver", "id", id, "localId", localId).json();
		// After deletion no diver in the study carries that localId.
		assertNull(find(deleted.get("studyData").get("children"), "localId", localId));
	}

	@Test
	void editDiveTypeChangesTheNamedDivesAndSkipsEmptySlots() throws Exception {
		List<Trial> dives = dive("Dee", "Dan", "edit.h5");
		String[] first = Host.ids(dives.get(0)), second = Host.ids(dives.get(1));

		// Slots 1 to 4 each take an id and localId pair; slots 2 and 4 are left empty and are
		// expected to be skipped without error.
		Host.Response answer = Host.post("edit_dive_type", "diveType", "205B", "boardType", "3m", "id1", first[0],
				"localId1", first[1], "id2", "", "localId2", "", "id3", second[0], "localId3", second[1], "id4", "",
				"localId4", "");

		assertEquals(200, answer.status());
		for (Trial dive : dives) {
			// The condition name joins dive type and board with two colons, for example 205B and
			// 3m give 205B::3m.
			assertEquals("205B::3m", dive.getTestDefinition().getConditionName());
		}
		// One definition is shared by both dives rather than one made per dive.
		assertSame(dives.get(0).getTestDefinition(), dives.get(1).getTestDefinition());
	}

	@Test
	void deleteDivesRemovesTheNamedDivesAndRefusesAnUnknownOne() throws Exception {
		List<Trial> dives = dive("Eve", "Eli", "delete.h5");
		String[] first = Host.ids(dives.get(0)), second = Host.ids(dives.get(1));

		// ids and localIds are comma-separated lists paired by position.
		JsonNode answer = Host.post("delete_dives", "ids", first[0] + "," + second[0], "localIds",
				first[1] + "," + second[1]).json();

		// Eve's Ad-Hoc session is left with no dives.
		assertTrue(diver(answer, "Eve").get("children").get(0).get("children").isEmpty());
		assertNull(ModelProvider.getInstance().getTrial(dives.get(1).getId(), dives.get(1).getLocalId()));
		// Deleting a dive that is already gone is refused with status 500 and a message.
		Host.Response unknown = Host.post("delete_dives", "ids", first[0], "localIds", first[1]);
		assertEquals(500, unknown.status());
		assertEquals("Attempted to find trial that does not exist in the database.", unknown.body());
	}

	@Test
	void rawDataOfARecordingComesBackAsJsonAndPathsOutsideMonitorDataAreRefused() throws Exception {
		// get_raw_data takes only a file name, which it looks up under monitorData in the working
		// data directory.
		File file = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "monitorData/raw.h5");
		file.getParentFile().mkdirs();
		// Two samples of three axes each, written identically for both monitors.
		double[][] accelerometers = { { 1, 2, 3 }, { 4, 5, 6 } }, gyroscopes = { { .1, .2, .3 }, { .4, .5, .6 } };
		try (WritableHdfFile hdfFile = HdfFile.write(file.toPath())) {
			WritableGroup sensors = hdfFile.putGroup("Sensors");
			for (String monitor : List.of("XI-1", "XI-2")) {
				WritableGroup group = sensors.putGroup(monitor);
				group.putDataset("Accelerometers", accelerometers);
				group.putDataset("Gyroscopes", gyroscopes);
			}
		}

		// The answer is keyed by monitor name, with each sensor's rows given as nested arrays.
		JsonNode raw = Host.post("get_raw_data", "fileName", "raw.h5").json();

		JsonNode expected = new ObjectMapper()
				.valueToTree(Map.of("Accelerometers", accelerometers, "Gyroscopes", gyroscopes));
		assertEquals(expected, raw.get("XI-1"));
		assertEquals(expected, raw.get("XI-2"));
		// A name that climbs out of monitorData is refused with status 500.
		Host.Response outside = Host.post("get_raw_data", "fileName", "../x.h5");
		assertEquals(500, outside.status());
		assertTrue(outside.body().startsWith("Unable to get raw data"));
	}

	@Test
	void diveTimesAreCreatedThenUpdated() throws Exception {
		Trial dive = dive("Fay", "Fin", "times.h5").get(0);
		String[] ids = Host.ids(dive);

		Host.post("set_dive_times", "id", ids[0], "localId", ids[1], "startTime", "1.5", "entryTime", "2.5");
		// Posting a second time for the same dive updates the two metrics instead of adding more:
		// the count stays 2 and the means hold 1.7 and 2.9.
		Host.post("set_dive_times", "id", ids[0], "localId", ids[1], "startTime", "1.7", "entryTime", "2.9");

		assertEquals(2, dive.provideMetrics().size());
		assertEquals(1.7, dive.getMetricByGroupAndName("Events/Dive", "Start Time").getMean());
		assertEquals(2.9, dive.getMetricByGroupAndName("Events/Dive", "Entry Time").getMean());
	}

	@Test
	void zoomLevelDefaultsTo100AndIsKeptInUsdivingProperties() throws Exception {
		File file = new File(WorkspaceUtil.getWorkspacePath(), "usdiving.properties");
		// The file is deleted first, so the default of 100 shows.
		file.delete();
		assertEquals("100", Host.post("get_zoom_level").json().get("zoomLevel").asText());

		// The request parameter is zoom_level, while the answer's field is zoomLevel.
		Host.post("set_zoom_level", "zoom_level", "150");

		assertEquals("150", Host.post("get_zoom_level").json().get("zoomLevel").asText());
		// The file is read directly to check that the value is stored there, not only held in
		// memory.
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		assertEquals("150", properties.getProperty("zoom_level"));
	}

	@Test
	void diveTypeUtilFindsDefinitionsTypesAndMatchingDives() throws Exception {
		List<Trial> dives = dive("Gus", "Gil", "types.h5");
		Study study = dives.get(0).getStudy();

		// With the create flag false a missing definition gives null; with true it is created, and
		// later lookups return that same instance.
		assertNull(DiveTypeUtil.getDiveDefinition(study, "5231D", "10m", false));
		TestDefinition added = DiveTypeUtil.getDiveDefinition(study, "5231D", "10m", true);
		assertSame(added, DiveTypeUtil.getDiveDefinition(study, "5231D", "10m", false));
		// The dive type and board type are read back out of the definition.
		assertEquals("5231D", DiveTypeUtil.getDiveType(added));
		assertEquals("10m", DiveTypeUtil.getBoardType(added));
		assertTrue(DiveTypeUtil.getDiveTypes(study).contains("5231D"));
		assertTrue(DiveTypeUtil.getBoardTypes(study).contains("10m"));
		dives.get(1).setTestDefinition(added);
		// With the new definition set, the second dive is expected to be the only matching trial.
		assertEquals(List.of(dives.get(1)), DiveTypeUtil.getMatchingTrials(study, dives.get(1)));
	}
}

/*
 * Checks that starting the program brings up the plug-in with its Dive test and protocol handlers,
 * that the servlet serves content files, that the Test command sets fixed times on the dives, and
 * that the docs plug-in folder is found. The started program and study are shared through
 * Host.openStudy.
 */
package com.zalrito.usdiving.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.handshake.JvmClientRegistryScanner;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpClient;
import com.zalrito.usdiving.Activator;
import com.zalrito.usdiving.commands.TestHandler;
import com.zalrito.usdiving.docs.commands.PackageUtil;
import com.zalrito.usdiving.util.DiveTypeUtil;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
	@BeforeAll
	static void start() throws Exception {
		Host.openStudy();
	}

	@Test
	void frameworkStartsThePlugInWhichRegistersTheDiveTestAndItsHandlers() {
		assertNotNull(Activator.getContext());
		// The Dive test is expected to define exactly these three metrics, in this order.
		assertTrue(TestTypesUtil.getV2TrialTypes().contains("Dive"));
		assertEquals(List.of("Start Time", "Entry Time", "Duration"), MetricDefinition.getTestMap().get("Dive")
				.stream().map(MetricDefinition::getName).collect(Collectors.toList()));
		assertNotNull(MobilityLabRcpClient.registryScannerLauncher);
		// Depends on the registry scanner having run during Main.start.
		assertEquals(11, JvmClientRegistryScanner.lookup(ModelProtocolHandler.class).size());
	}

	@Test
	void servletServesContentFilesAndAnswers404ForAMissingOne() throws Exception {
		Host.Response page = Host.request("GET", "/usdiving/html/loading.html", null);
		assertEquals(200, page.status());
		// The content type follows from the .html extension.
		assertEquals("text/html", page.contentType());
		assertTrue(page.body().contains("Loading..."));

		Host.Response missing = Host.request("GET", "/usdiving/html/none.html", null);
		assertEquals(404, missing.status());
		// /usdiving/html/... is served from content/html/..., and a missing file's 404 body names
		// that relative path.
		assertEquals("Could not find file at: content/html/none.html", missing.body());
	}

	@Test
	void testCommandSetsStartAndEntryTimesOnEveryDive() throws Exception {
		List<Trial> dives = DiveTypeUtil.saveDive(Host.addDiver("Tess"), Host.addDiver("Tom"), new File("t.h5"),
				new Date(), "101A", "1m");

		// The command is expected to set 1.08 and 3.14 on each dive, so both dives of the pair are
		// checked.
		new TestHandler().execute(new ExecutionEvent());

		for (Trial dive : dives) {
			assertEquals(1.08, dive.getMetricByGroupAndName("Events/Dive", "Start Time").getMean());
			assertEquals(3.14, dive.getMetricByGroupAndName("Events/Dive", "Entry Time").getMean());
		}
	}

	@Test
	void userGuideIsFoundInTheDocsPlugInFolder() throws Exception {
		File folder = PackageUtil.getPluginFolder("com.zalrito.usdiving.docs");
		// Comparing canonical files makes the relative and resolved forms of the same folder
		// equal.
		assertEquals(new File("../com.zalrito.usdiving.docs").getCanonicalFile(), folder.getCanonicalFile());
		assertTrue(new File(folder, "documents/USD_User_Guide.pdf").isFile());
	}
}

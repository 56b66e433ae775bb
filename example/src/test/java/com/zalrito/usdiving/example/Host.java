package com.zalrito.usdiving.example;

import cc.alcina.framework.common.client.logic.domaintransform.DomainObject;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.motionstudio.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

/** Test helper: the started program, and requests to its web server as the dive page makes them. */
public final class Host {
	/**
	 * The body comes from the error stream when the status is 400 or more; json() fails on
	 * plain-text error bodies.
	 */
	public record Response(int status, String body, String contentType) {
		public JsonNode json() throws IOException {
			return new ObjectMapper().readTree(body);
		}
	}

	public static Response request(String method, String path, String form) throws Exception {
		// Starts the program on first use, so each test class can run alone.
		Main.start();
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://localhost:" + Activator.getJettyPort() + path).openConnection();
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new Response(status, new String(in.readAllBytes(), StandardCharsets.UTF_8),
					connection.getContentType());
		}
	}

	/** Posts the protocol request with the given parameter names and values. */
	public static Response post(String request, String... namesAndValues) throws Exception {
		// Only values are encoded, so names and the request must be URL-safe, and an odd-length
		// list throws. ("add_diver", "name", "A B") gives "request=add_diver&name=A+B".
		StringJoiner form = new StringJoiner("&").add("request=" + request);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.add(namesAndValues[i] + "=" + URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
		}
		return request("POST", "/usdiving/protocol", form.toString());
	}

	/** Sets the default study as the dive view does when the data is ready; the page's first request creates it. */
	public static void openStudy() throws Exception {
		ModelProvider.getInstance().setDefaultStudyName("USDivingStudy");
		post("get_dive_study");
	}

	/** Adds a diver through the page's request and returns it. */
	public static StudySubject addDiver(String name) throws Exception {
		post("add_diver", "name", name);
		// Returns the first diver with this name in the store shared by all tests, so names must
		// be unique across tests.
		return TransformManager.get().getCollection(StudySubject.class).stream()
				.filter(s -> s.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * Index 0 is the id and index 1 the local id.
	 */
	public static String[] ids(DomainObject object) {
		return new String[] { String.valueOf(object.getId()), String.valueOf(object.getLocalId()) };
	}
}

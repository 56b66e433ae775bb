// Stand-in for the Mobility Lab host, camera side: a video file retrieved from a camera. There are no cameras, so the list is empty until filled.
package com.zalrito.motionstudio.models;

import java.util.ArrayList;

public class VideoFile {
	private static final ArrayList<VideoFile> videoFiles = new ArrayList<>();
	private final String inertialRecordingName;
	private final boolean retrievedFromCamera;

	public VideoFile(String inertialRecordingName, boolean retrievedFromCamera) {
		this.inertialRecordingName = inertialRecordingName;
		this.retrievedFromCamera = retrievedFromCamera;
	}

	public static ArrayList<VideoFile> getVideoFiles() {
		return videoFiles;
	}

	public String getInertialRecordingName() {
		return inertialRecordingName;
	}

	public boolean isRetrievedFromCamera() {
		return retrievedFromCamera;
	}
}

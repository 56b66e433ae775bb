// Stand-in for the Mobility Lab host: the requests that the web pages post to the servlets.
package com.zalrito.mobilitylab.cs.modelproviders;

public enum ModelProtocol {
	get_dive_study, add_diver, edit_diver, delete_diver, set_dive_recording_data, edit_dive_type, delete_dives,
	get_raw_data, set_dive_times, set_zoom_level, get_zoom_level
}

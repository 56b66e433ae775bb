// Stand-in for the Mobility Lab host: exports a recording's sensor data as JSON, {"<monitor id>": {"<sensor>": [[x, y, z], ...]}}.
package com.zalrito.common.util.jvm;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.jhdf.HdfFile;
import io.jhdf.api.Dataset;
import io.jhdf.api.Group;
import io.jhdf.api.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApdmHDFtoJson {
	public static void exportToJson(String path, OutputStream out, HdfExportOptions options) throws IOException {
		Map<String, Map<String, Object>> json = new LinkedHashMap<>();
		try (HdfFile hdfFile = new HdfFile(Paths.get(path))) {
			for (Node monitor : ((Group) hdfFile.getByPath("/Sensors")).getChildren().values()) {
				Map<String, Object> sensors = new LinkedHashMap<>();
				for (String sensor : options.getSensors()) {
					Node data = ((Group) monitor).getChild(sensor);
					if (data instanceof Dataset) {
						sensors.put(sensor, ((Dataset) data).getData());
					}
				}
				json.put(monitor.getName(), sensors);
			}
		}
		new ObjectMapper().writeValue(out, json);
	}
}

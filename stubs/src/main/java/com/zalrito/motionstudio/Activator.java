// Stand-in for the Mobility Lab host: the product name and the port of the program's web server.
package com.zalrito.motionstudio;

public class Activator {
	private static String productName;
	private static Integer jettyPort;

	public static String getProductName() {
		return productName;
	}

	public static void setProductName(String name) {
		productName = name;
	}

	public static Integer getJettyPort() {
		return jettyPort;
	}

	public static void setJettyPort(Integer port) {
		jettyPort = port;
	}
}

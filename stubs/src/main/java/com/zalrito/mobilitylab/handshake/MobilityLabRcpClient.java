// Stand-in for the Mobility Lab host: where a plug-in hands the host the launcher of its registry scan.
package com.zalrito.mobilitylab.handshake;

public class MobilityLabRcpClient {
	public interface RegistryScannerLauncher {
		void run();
	}

	public static RegistryScannerLauncher registryScannerLauncher;
}

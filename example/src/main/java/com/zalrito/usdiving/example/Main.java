/*
 * Starts an OSGi framework found through ServiceLoader, installs the Eclipse runtime jars and the
 * two plug-in folders as bundles, starts them all, then serves USDivingServlet on a Jetty server
 * bound to localhost and hands its port to the Activator. main then opens the shell through open
 * and runs the SWT event loop until the shell is disposed, stopping Jetty and the framework
 * afterwards. bundlesByCodeSource is filled by install and read by BundleLocator, which maps a
 * class's jar or folder back to its bundle. start returns at once after its first call, so tests
 * can call it freely before open, as main does.
 */
package com.zalrito.usdiving.example;

import com.zalrito.mobilitylab.handshake.MobilityLabRcpClient;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.usdiving.commands.TestHandler;
import com.zalrito.usdiving.docs.commands.ShowUserGuide;
import com.zalrito.usdiving.servlet.USDivingServlet;
import com.zalrito.usdiving.view.USDivingView;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.prefs.Preferences;

/**
 * The host's part, in Mobility Lab's place: starts Equinox with the Eclipse runtime and the two plug-ins, serves
 * USDivingServlet at /usdiving/* on Jetty, and opens a shell with the dive view and the host's menu.
 */
public class Main {
	/** The installed bundles, by the location of their classes on the class path. */
	static final Map<String, Bundle> bundlesByCodeSource = new ConcurrentHashMap<>();
	/**
	 * Non-null once start has run, which is what makes later calls to start return early.
	 */
	private static Framework framework;
	/**
	 * Created at the end of start; main stops it once the shell has closed.
	 */
	private static Server server;

	public static void main(String[] args) throws Exception {
		start();
		Display display = new Display();
		Shell shell = open(display);
		// readAndDispatch returns false when no event is pending, and sleep then blocks until one
		// arrives, so the loop does not spin idly.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		server.stop();
		framework.stop();
	}

	/**
	 * The null check runs under the class lock, so concurrent callers such as Host.request start
	 * only one framework.
	 */
	public static synchronized void start() throws Exception {
		if (framework != null) {
			return;
		}
		Map<String, String> config = new HashMap<>();
		// Boot delegation of every package to the framework's own class loader makes bundles and
		// the host code on the class path share the same Class objects.
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
		// Makes the framework's active thread a daemon, so it does not keep the JVM alive on its
		// own.
		config.put("osgi.framework.activeThreadType", "daemon");
		config.put(Constants.FRAMEWORK_STORAGE, "target/osgi");
		// The bundle cache under target/osgi is cleaned on first init, so each run installs the
		// bundles afresh.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory on the class path; next throws NoSuchElementException
		// if there is none.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		List<Bundle> bundles = new ArrayList<>();
		// Each class's jar or folder is installed at that same location, so the class loaded from
		// the class path maps back to its bundle.
		for (Class<?> runtimeClass : List.of(Preferences.class, IProgressMonitor.class, Job.class,
				IExtensionRegistry.class, IEclipsePreferences.class, IContentTypeManager.class, IApplication.class,
				Platform.class)) {
			bundles.add(install(codeSource(runtimeClass), runtimeClass));
		}
		// The reference: prefix installs the folder in place, relative to the working directory.
		// The map key is USDivingView's own code source, since BundleLocator looks classes up by
		// where they were actually loaded.
		bundles.add(install("reference:" + new File("../com.zalrito.usdiving").toURI(), USDivingView.class));
		bundles.add(install("reference:" + new File("../com.zalrito.usdiving.docs").toURI(), ShowUserGuide.class));
		// Bundles are started only after all are installed, so each can resolve against the
		// others.
		for (Bundle bundle : bundles) {
			bundle.start();
		}
		// Runs only after every bundle has started; StartTest expects the scanner to find 11
		// ModelProtocolHandler instances afterwards.
		MobilityLabRcpClient.registryScannerLauncher.run();

		// The port comes from the usdiving.port system property; the default 0 lets the OS choose
		// a free port, so the real one is read once the server has started.
		server = new Server(new InetSocketAddress("localhost", Integer.getInteger("usdiving.port", 0)));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(USDivingServlet.class, "/usdiving/*");
		server.setHandler(context);
		server.start();
		// The first connector reports the port actually bound. Host reads it back through
		// Activator.getJettyPort to build request URLs.
		com.zalrito.motionstudio.Activator.setJettyPort(((ServerConnector) server.getConnectors()[0]).getLocalPort());
	}

	private static Bundle install(String location, Class<?> bundleClass) throws Exception {
		Bundle bundle = framework.getBundleContext().installBundle(location);
		bundlesByCodeSource.put(codeSource(bundleClass), bundle);
		return bundle;
	}

	/**
	 * Needs a class with a code source; BundleLocator checks the null case itself before reading
	 * one.
	 */
	static String codeSource(Class<?> clazz) {
		return clazz.getProtectionDomain().getCodeSource().getLocation().toString();
	}

	/** Opens the shell with the dive view and the host's menu. */
	public static Shell open(Display display) {
		Shell shell = new Shell(display);
		shell.setText(com.zalrito.motionstudio.Activator.getProductName());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Zero margins let the view's composite fill the whole shell.
		shell.setLayout(layout);
		USDivingView view = new USDivingView();
		// Registered on the provider, where ViewTest fetches it again with getView.
		RCPModelProvider.getInstance().setView(view);
		view.createPartControl(new Composite(shell, SWT.NONE));
		// Ties the view's disposal to the shell's.
		shell.addListener(SWT.Dispose, e -> view.dispose());

		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		// The ampersand marks D as the menu's mnemonic.
		MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText("&Dive");
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		header.setMenu(menu);
		// Each action goes through addItem, so an exception it throws is logged instead of
		// reaching the event loop.
		addItem(menu, "Configure monitors", view::configure);
		addItem(menu, "Start recording", () -> view.getStateMachine().startRecording());
		addItem(menu, "Stop recording", () -> view.getStateMachine().stopRecording());
		// A new handler and an empty ExecutionEvent are made on each click.
		addItem(menu, "Test", () -> new TestHandler().execute(new ExecutionEvent()));
		addItem(menu, "User Guide", () -> new ShowUserGuide().execute(new ExecutionEvent()));

		shell.setSize(1200, 850);
		shell.open();
		return shell;
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so view::configure and the handlers'
	 * execute calls fit.
	 */
	private interface Action {
		void run() throws Exception;
	}

	private static void addItem(Menu menu, String text, Action action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		// Only Exceptions are caught and logged under the plug-in id; Errors still propagate.
		item.addListener(SWT.Selection, e -> {
			try {
				action.run();
			} catch (Exception ex) {
				LoggingUtil.logError("com.zalrito.usdiving", ex);
			}
		});
	}
}

package nc.bs.logging.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.logging.FileLoggerConfigManager;
import nc.bs.logging.Log;
import nc.bs.logging.TestHome;
import nc.ui.logging.config.HttpModuleConfigPersister;
import nc.vo.logging.ModuleLoggerConfiguration;
import nc.vo.logging.config.ModuleConfigPostData;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LoggingConfigServlet in Jetty on localhost, driven by HttpModuleConfigPersister. A second server
 * on 127.0.0.2 records the saves forwarded to it. The monitor keeps its default period here, so that
 * it does not reload the file while a test saves it.
 */
public class LoggingConfigServletTest {

	private static final String PATH = "/service/~uap/nc.bs.logging.config.LoggingConfigServlet";

	/**
	 * Copy-on-write because Jetty's request threads add to it while the test thread polls it.
	 */
	private static final List<ModuleConfigPostData> forwarded = new CopyOnWriteArrayList<ModuleConfigPostData>();

	private static File home;

	private static Server server;

	private static Server peer;

	private static URL url;

	@BeforeClass
	public static void start() throws Exception {
		home = TestHome.install();
		// Started first because its bound port goes into the cluster file; it only deserializes
		// and records each posted body.
		peer = start("127.0.0.2", new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				try {
					forwarded.add((ModuleConfigPostData) new ObjectInputStream(req.getInputStream()).readObject());
				} catch (ClassNotFoundException e) {
					throw new IOException(e);
				}
			}
		});
		String cluster = "<root><cluster>" + server("localhost", 8080) + server("127.0.0.1", 8080)
				+ server("127.0.0.2", port(peer)) + "</cluster></root>";
		Files.write(new File(home, LoggingConfigServlet.PROP_FILE).toPath(), cluster.getBytes(StandardCharsets.UTF_8));
		server = start("localhost", new LoggingConfigServlet());
		url = new URL("http://localhost:" + port(server) + PATH);
	}

	private static String server(String address, int port) {
		return "<peer><http><address>" + address + "</address><port>" + port + "</port></http></peer>";
	}

	private static Server start(String host, HttpServlet servlet) throws Exception {
		// Port 0 lets the system pick a free port; port() reads the one actually bound.
		Server jetty = new Server(new InetSocketAddress(host, 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(servlet), PATH);
		jetty.setHandler(context);
		jetty.start();
		return jetty;
	}

	private static int port(Server jetty) {
		// Only meaningful after start, once the connector is bound.
		return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		peer.stop();
	}

	/**
	 * Finds uap by name, so the test does not depend on the order of the returned configurations.
	 */
	private static ModuleLoggerConfiguration uap(ModuleLoggerConfiguration[] configs) {
		for (ModuleLoggerConfiguration config : configs)
			if (config.getModuleName().equals("uap"))
				return config;
		throw new AssertionError("no uap module");
	}

	@Test
	public void loadReturnsTheHomesConfigs() throws IOException {
		ModuleLoggerConfiguration[] configs = new HttpModuleConfigPersister(url).load();
		// The shipped home holds two modules, and the file path comes back with ${server} still in
		// it.
		assertEquals(2, configs.length);
		assertEquals("./nclogs/${server}/uap-log.log", uap(configs).getLogFile());
		assertEquals("5MB", uap(configs).getStrategy().getAttribute("maxSize"));
	}

	@Test
	public void saveAppliesAtOnceAndRewritesTheFile() throws IOException {
		HttpModuleConfigPersister persister = new HttpModuleConfigPersister(url);
		ModuleLoggerConfiguration[] configs = persister.load();
		Log log = Log.getInstance("uap.save");
		// Checked before saving, so the later debug line shows that the save changed the live
		// level.
		assertFalse(log.isDebugEnabled());
		uap(configs).setLogLevel("DEBUG");
		persister.save(configs);

		log.debug("debug after save", getClass(), "test");
		assertTrue(TestHome.read(home, "uap-log.log").contains("debug after save"));
		// A fresh manager reads the file itself, showing the save reached disk and not just the
		// live map.
		FileLoggerConfigManager file = new FileLoggerConfigManager();
		file.loadConfig();
		assertEquals("DEBUG", file.getModuleLoggerConfiguration("uap").getLogLevel());
	}

	@Test
	public void saveAllForwardsToTheOtherServersOnly() throws Exception {
		assertEquals(Collections.singletonMap("127.0.0.2", String.valueOf(port(peer))),
				new LoggingConfigServlet().getClusterAddrs());
		HttpModuleConfigPersister persister = new HttpModuleConfigPersister(url);
		persister.save(persister.load(), true);
		// Polls up to 50 times at 100 ms, about 5 seconds, so the forward may arrive after save
		// returns.
		for (int i = 0; i < 50 && forwarded.isEmpty(); i++)
			Thread.sleep(100);
		// Exactly one forward, so neither self entry received one.
		assertEquals(1, forwarded.size());
		assertEquals(LoggingConfigServlet.SAVE_COMMAND, forwarded.get(0).getParameter());
		assertEquals(2, forwarded.get(0).getConfigs().length);
	}

	/** Deserializes as ModuleConfigPostData, but its class is outside the accepted packages. */
	static class ForeignPostData extends ModuleConfigPostData {
		private static final long serialVersionUID = 1L;

		/**
		 * Uses the load command, so only its class can cause the refusal.
		 */
		ForeignPostData() {
			super(LoggingConfigServlet.LOAD_COMMAND);
		}
	}

	private static int post(Object body) throws IOException {
		// Reuses the persister's connection to post any serialized object to the same URL,
		// bypassing its typed load and save.
		HttpURLConnection conn = new HttpModuleConfigPersister(url).getConnection(true);
		try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
			out.writeObject(body);
		}
		// Reading the response code completes the request after the body is written; 500 marks a
		// refusal.
		return conn.getResponseCode();
	}

	@Test
	public void unsupportedCommandsAndForeignClassesAreRefused() throws IOException {
		assertEquals(200, post(new ModuleConfigPostData(LoggingConfigServlet.LOAD_COMMAND)));
		// drop is not a command the servlet accepts.
		assertEquals(500, post(new ModuleConfigPostData("drop")));
		assertEquals(500, post(new ForeignPostData()));
	}
}

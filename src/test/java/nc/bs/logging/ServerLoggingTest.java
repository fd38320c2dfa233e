/*
 * Runs the logging stack against one fresh copy of the shipped home, installed once for the class,
 * and checks the written files: module routing by name, level filtering, the per-thread user
 * level, NDC and MDC output, runtime level changes and the parameters file. All tests share the
 * same log files, so each uses its own log name or message text, which keeps the assertions
 * independent of test order.
 */
package nc.bs.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import nc.bs.logging.impl.log4j2.Log4j2Logger;
import nc.bs.logging.impl.log4j2.Log4j2MDC;
import nc.bs.logging.impl.log4j2.Log4j2NDC;
import nc.bs.logging.impl.log4j2.Log4j2ParamsUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerLoggingTest {

	private static File home;

	@BeforeClass
	public static void installHome() throws IOException {
		home = TestHome.install();
	}

	/**
	 * nc.server.name is not set here, so ${server} becomes server and the files sit under
	 * nclogs/server.
	 */
	private static String uapLog() throws IOException {
		return TestHome.read(home, "uap-log.log");
	}

	@Test
	public void moduleWritesAtOrAboveItsLevelInItsPattern() throws IOException {
		Log log = Log.getInstance("uap.sales");
		log.info("info line", getClass(), "test");
		log.debug("below level line", getClass(), "test");
		// uap.sales contains uap, so it writes to the uap file; the empty [] and the doubled space
		// are the NDC and MDC fields with nothing set.
		assertTrue(uapLog().contains("INFO  [main] []  ServerLoggingTest - info line"));
		assertFalse(uapLog().contains("below level line"));
	}

	@Test
	public void otherNamesAndLoggerGoToTheNclogFile() throws IOException {
		Log.getInstance("other.thing").warn("unmatched warn", null);
		Logger.error("static error");
		String nclog = TestHome.read(home, "nc-log.log");
		// other.thing matches no module, so its line goes to nc-log.log in the $$ format, as
		// Logger.error's does.
		assertTrue(nclog.contains("$$debuglevel=WARN $$msg=unmatched warn"));
		assertTrue(nclog.contains("$$debuglevel=ERROR $$msg=static error"));
		assertFalse(uapLog().contains("unmatched warn"));
	}

	@Test
	public void userDebugHoldsForTheThreadsCallsOnly() throws IOException {
		Log log = Log.getInstance("uap.user");
		// The user level is thread-local, so DEBUG holds only for this thread's calls until it is
		// cleared; afterwards isDebugEnabled is false again.
		Logger.setUserLevel("DEBUG");
		log.debug("user debug line", getClass(), "test");
		Logger.setUserLevel(null);
		log.debug("plain debug line", getClass(), "test");
		assertTrue(uapLog().contains("user debug line"));
		assertFalse(uapLog().contains("plain debug line"));
		assertFalse(log.isDebugEnabled());
	}

	@Test
	public void ndcAndMdcShowInTheLines() throws IOException {
		// Both are cleared in finally, so later tests on the main thread don't print order-7 or
		// alice.
		Log4j2NDC.NDC.push("order-7");
		Log4j2MDC.MDC.put("user", "alice");
		try {
			Log.getInstance("uap.context").info("with context", getClass(), "test");
		} finally {
			Log4j2NDC.NDC.reset();
			Log4j2MDC.MDC.remove("user");
		}
		assertTrue(uapLog().contains("[main] [order-7] alice ServerLoggingTest - with context"));
	}

	@Test
	public void setLoggerLevelLetsDebugThrough() throws IOException {
		Log log = Log.getInstance("uap.level");
		assertFalse(log.isDebugEnabled());
		// Raising uap also affects uap.level, which resolves to it; INFO is restored in finally so
		// other tests keep their expectations.
		Log4j2Logger.setLoggerLevel("uap", "DEBUG");
		try {
			log.debug("raised debug line", getClass(), "test");
		} finally {
			Log4j2Logger.setLoggerLevel("uap", "INFO");
		}
		assertTrue(uapLog().contains("raised debug line"));
	}

	@Test
	public void paramsComeFromTheHome() {
		assertTrue(Log4j2ParamsUtil.isLog4j2On());
		// 262144 comes from the home's parameters file, where the client test expects the default
		// 4194304.
		assertEquals("262144", Log4j2ParamsUtil.getRingBufferSize());
	}
}

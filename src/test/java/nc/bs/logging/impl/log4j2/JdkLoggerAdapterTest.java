/*
 * Sends java.util.logging records through JdkLoggerAdapter and checks that they reach the module's
 * log file. SEVERE should appear as ERROR and WARNING as WARN, each exception should follow its
 * message, and {0} should be filled in.
 */
package nc.bs.logging.impl.log4j2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.logging.Level;

import nc.bs.logging.TestHome;

import org.junit.Test;

public class JdkLoggerAdapterTest {

	@Test
	public void jdkRecordsReachTheModuleFile() throws Exception {
		File home = TestHome.install();
		// Under logger name uap.jdk, the records are expected in uap-log.log inside the installed
		// test home.
		JdkLoggerAdapter jdk = new JdkLoggerAdapter("uap.jdk", null);
		jdk.log(Level.SEVERE, "severe line", new IllegalStateException("boom"));
		jdk.log(Level.WARNING, "warning line", new IllegalArgumentException("bad"));
		// The parameter 3 replaces {0}, so the expected line reads saved 3.
		jdk.log(Level.INFO, "saved {0}", 3);

		String log = TestHome.read(home, "uap-log.log");
		assertTrue(log.contains("ERROR [main] []  JdkLoggerAdapter - severe line\njava.lang.IllegalStateException: boom"));
		assertTrue(log.contains("WARN  [main] []  JdkLoggerAdapter - warning line\njava.lang.IllegalArgumentException: bad"));
		assertTrue(log.contains("INFO  [main] []  JdkLoggerAdapter - saved 3\n"));
		assertEquals(Level.SEVERE, jdk.getLevel());
	}
}

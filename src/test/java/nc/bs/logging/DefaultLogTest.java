/*
 * Checks that Logger still writes when the nclog module is removed from the home's file: the line
 * lands in nclogs/node1/nc-log.log, because nc.server.name set to node1 replaces ${server} in the
 * path.
 */
package nc.bs.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DefaultLogTest {

	@Test
	public void withoutNclogEntryTheFallbackFileIsWritten() throws Exception {
		File home = TestHome.install();
		System.setProperty("nc.server.name", "node1");
		FileLoggerConfigManager file = new FileLoggerConfigManager();
		file.loadConfig();
		file.getConfigurationMap().remove("nclog");
		file.saveConfig();

		Logger.error("fallback error");
		byte[] log = Files.readAllBytes(new File(home, "nclogs/node1/nc-log.log").toPath());
		assertTrue(new String(log, StandardCharsets.UTF_8).contains("$$debuglevel=ERROR  $$msg=fallback error"));
	}
}

package nc.bs.logging.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import nc.bs.logging.Log;
import nc.bs.logging.TestHome;

import org.junit.Test;

/**
 * The monitor that the server starts reloads the home's configuration file when it is edited.
 */
public class LoggingConfigMonitorTest {

	@Test
	public void editedFileTakesEffectWithinListenTime() throws Exception {
		System.setProperty("listenTime", "200");
		File home = TestHome.install();
		Log log = Log.getInstance("uap.reload");
		assertTrue(log.isWarnEnabled());

		// Written whole and moved in place, as an editor saves, so the monitor never reads half a file.
		Path file = new File(home, "ierp/bin/logconfig.xml").toPath();
		String edited = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("level=\"INFO\"",
				"level=\"ERROR\"");
		Path temp = Files.write(file.resolveSibling("logconfig.xml.new"), edited.getBytes(StandardCharsets.UTF_8));
		Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE);
		for (int i = 0; i < 50 && log.isWarnEnabled(); i++)
			Thread.sleep(100);
		assertFalse(log.isWarnEnabled());
	}
}

/*
 * Checks logging when no server home is set: a Log line reaches both the console and clientlog.log
 * in the working directory, and the log4j2 parameters fall back to their defaults.
 */
package nc.bs.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import nc.bs.logging.impl.log4j2.Log4j2ParamsUtil;

import org.junit.Test;

/**
 * No server home: the code runs as the client.
 */
public class ClientLoggingTest {

	@Test
	public void linesGoToClientlogAndConsole() throws Exception {
		String line = "client line " + System.nanoTime();
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so console output can be
		// inspected without leaking into later tests.
		System.setOut(new PrintStream(console, true));
		try {
			Log.getInstance("uap.client").info(line, getClass(), "test");
		} finally {
			System.setOut(out);
		}
		// The line shows anonymous before the message even though the Log was named uap.client.
		assertTrue(console.toString().contains("anonymous - " + line));
		// A relative path, so clientlog.log is read from the JVM's working directory.
		String clientlog = new String(Files.readAllBytes(Paths.get("clientlog.log")), StandardCharsets.UTF_8);
		assertTrue(clientlog.contains("anonymous - " + line));
	}

	@Test
	public void paramsDefaultWithoutAParamsFile() {
		assertFalse(Log4j2ParamsUtil.isLog4j2On());
		assertEquals("4194304", Log4j2ParamsUtil.getRingBufferSize());
	}
}

/*
 * Copies the shipped home directory into a new temporary folder and points nc.server.location at
 * it, so each install gives tests their own writable home. read returns a log file under
 * nclogs/server as UTF-8 text.
 */
package nc.bs.logging;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * A copy of the shipped server home in a temporary folder, made this JVM's server home.
 */
public class TestHome {

	public static File install() throws IOException {
		Path home = Files.createTempDirectory("nchome");
		Path shipped = Paths.get("home");
		try (Stream<Path> files = Files.walk(shipped)) {
			// walk lists each directory before its contents, so Files.copy creates a directory
			// before copying the files inside it.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, home.resolve(shipped.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("nc.server.location", home.toString());
		return home.toFile();
	}

	public static String read(File home, String log) throws IOException {
		// The fixed server folder is the one used when nc.server.name is unset.
		return new String(Files.readAllBytes(new File(home, "nclogs/server/" + log).toPath()),
				StandardCharsets.UTF_8);
	}
}

/*
 * Writes two lines into a subdirectory that does not exist yet, reads them back unchanged, and
 * checks that reading an absent file gives null rather than throwing.
 */
package nc.ui.logging.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class FileRWUtilTest {

	@Test
	public void writtenLinesReadBackAndAMissingFileGivesNull() throws Exception {
		File dir = Files.createTempDirectory("rw").toFile();
		String path = new File(dir, "sub/lines.txt").getPath();
		FileRWUtil.writeFile(path, Arrays.asList("first", "second"));
		assertEquals(Arrays.asList("first", "second"), FileRWUtil.readFile(path));
		assertNull(FileRWUtil.readFile(new File(dir, "missing.txt").getPath()));
	}
}

/*
 * Reads a text file into a list of its lines and writes a list of strings back, one per line. Both
 * directions use the platform default character set.
 */
package nc.ui.logging.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class FileRWUtil {

	public static List readFile(String filePath) throws IOException {

		File file = new File(filePath);
		// A missing file gives null, while an existing empty file gives an empty list, so callers
		// must handle both.
		if (!file.exists()) {
			return null;
		}

		BufferedReader reader = null;
		List list = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			list = new ArrayList();
			String s = reader.readLine();
			while (s != null) {
				list.add(s);
				s = reader.readLine();
			}

		} finally {
			// A failure on close is ignored so it cannot hide an exception from reading or throw
			// away the lines already read.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}
		return list;

	}

	public static void writeFile(String filePath, List data) throws IOException {

	    File file = new File(filePath);
	    File parentFile = file.getParentFile();
	    // Creates missing directories so the file can be written to a new location. A bare file
	    // name has no parent and skips this step.
	    if(parentFile != null && !parentFile.exists()){
		parentFile.mkdirs();
	    }
	    PrintStream output = null;
		try {
			output = new PrintStream(new FileOutputStream(file));
			String dataStr = null;
			for(int i = 0; i < data.size(); i++){
			    // Each element must be a String or a ClassCastException is thrown, and a null
			    // element is written as "null".
			    dataStr = (String)data.get(i);
			    output.println(dataStr);
			}
			// PrintStream swallows its IOExceptions, so checkError is the only way to detect a
			// failed write.
			if (output.checkError())
				throw new IOException("write failed: " + filePath);
		} finally {
			if (output != null)
				output.close();
		}

	}
}

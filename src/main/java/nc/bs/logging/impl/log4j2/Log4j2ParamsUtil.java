/*
 * Reads log4j2-params.properties once when the class loads, first under the home directory and
 * otherwise under the web application home below catalina.home. It reports whether Log4j2 is
 * switched on and which ring buffer size is configured. When neither file exists, running stays
 * false and the ring buffer size stays 4194304.
 */
package nc.bs.logging.impl.log4j2;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;

public class Log4j2ParamsUtil {

	private static final String LOG_FILE_PATH = "/ierp/bin/log4j2-params.properties";

	private static boolean running = false;

	private static String ringBufferSize = "4194304";

	private static  Properties props = new Properties();

	static {

		File nccFile = new File(RuntimeEnv.getInstance().getNCHome(),
				LOG_FILE_PATH);

		File nativeFile = new File(System.getProperty("catalina.home")
				+ "/webapps/ROOT/WEB-INF/home", LOG_FILE_PATH);
		if (nccFile.exists()) {

			try {
				try (FileInputStream in = new FileInputStream(nccFile)) {
					props.load(in);
				}
				// Any value other than FALSE, in any case, turns it on. When the running key is
				// missing, toUpperCase throws, the exception is logged, running stays false and
				// the ring buffer size is not read.
				if ("FALSE".equals(((String) props.get("running"))
						.toUpperCase())) {
					running = false;
				} else {
					running = true;
				}
				// Stays at the default when the key is absent. The key is read as spelled.
				ringBufferSize = props.getProperty("distruptor.ringbuffersize", ringBufferSize);
			} catch (Exception e) {
				Logger.error(e);
			}
		} else if (nativeFile.exists()) {
			try {
				try (FileInputStream in = new FileInputStream(nativeFile)) {
					props.load(in);
				}
				if ("FALSE".equals(((String) props.get("running"))
						.toUpperCase())) {
					running = false;
				} else {
					running = true;
				}
				ringBufferSize = props.getProperty("distruptor.ringbuffersize", ringBufferSize);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		
	}

	public static boolean isLog4j2On() {
		return running;
	}

	public static String getRingBufferSize() {
		return ringBufferSize;
	}

	public static void main(String[] args) {
			System.out.println(isLog4j2On());
			System.out.println(getRingBufferSize());
	}

}

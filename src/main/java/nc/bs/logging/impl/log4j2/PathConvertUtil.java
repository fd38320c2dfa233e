package nc.bs.logging.impl.log4j2;

import java.io.File;

import nc.bs.framework.common.RuntimeEnv;

public class PathConvertUtil {

	/**
	 * The server's name, which takes the place of ${server} in log file paths.
	 */
	public static final String SERVER_NAME = "nc.server.name";

	/**
	 * Replaces ${server} with the server's name and places a relative path under the server home.
	 */
	public static String makePath(String path) {
		String filePath = path.replace("${server}", System.getProperty(SERVER_NAME, "server"));
		if (new File(filePath).isAbsolute())
			return filePath;
		return new File(RuntimeEnv.getInstance().getNCHome(), filePath).toPath().normalize().toString();
	}
}

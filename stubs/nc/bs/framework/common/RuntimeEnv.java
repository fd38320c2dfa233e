package nc.bs.framework.common;

/**
 * Stand-in for the application server framework's RuntimeEnv, which this module runs inside and
 * which is not available here. It gives only what the module calls: the server home, read from the
 * system property nc.server.location (null when the code runs as the client).
 */
public class RuntimeEnv {

	private static final RuntimeEnv INSTANCE = new RuntimeEnv();

	public static RuntimeEnv getInstance() {
		return INSTANCE;
	}

	public String getNCHome() {
		return System.getProperty("nc.server.location");
	}
}

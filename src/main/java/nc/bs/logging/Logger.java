package nc.bs.logging;

/**
 * Static access to the default log: root (the nclog entry) on the server, clientlog on the client.
 * It also holds the user level of the current thread, which makes a module log DEBUG for that
 * thread's calls.
 */
public class Logger {

	private static final String FQCN = Logger.class.getName();

	private static final String DEFAULT_LOG = "anonymous";

	private static final ThreadLocal<String> USER_LEVEL = new ThreadLocal<String>();

	public static void error(Object msg) {
		error(msg, null);
	}

	public static void error(Object msg, Throwable throwable) {
		LoggerPluginProvider.getInstance().getPlugin(DEFAULT_LOG)
				.log(Level.ERROR, new FQCNMessage(FQCN, msg), throwable);
	}

	public static String getUserLevel() {
		return USER_LEVEL.get();
	}

	public static void setUserLevel(String level) {
		USER_LEVEL.set(level);
	}
}

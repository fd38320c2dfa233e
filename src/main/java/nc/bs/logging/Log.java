package nc.bs.logging;

/**
 * A named log. Each call goes through the plugin of its name, so a name that contains a configured
 * module name writes to that module's file.
 */
public class Log {

	private static final String FQCN = Log.class.getName();

	private final String name;

	private Log(String name) {
		this.name = name;
	}

	public static Log getInstance(String name) {
		return new Log(name);
	}

	private LoggerPlugin plugin() {
		return LoggerPluginProvider.getInstance().getPlugin(name);
	}

	public boolean isErrorEnabled() {
		return plugin().isEnabled(Level.ERROR);
	}

	public boolean isWarnEnabled() {
		return plugin().isEnabled(Level.WARN);
	}

	public boolean isInfoEnabled() {
		return plugin().isEnabled(Level.INFO);
	}

	public boolean isDebugEnabled() {
		return plugin().isEnabled(Level.DEBUG);
	}

	public void error(Object msg, Throwable throwable) {
		plugin().log(Level.ERROR, new FQCNMessage(FQCN, msg), throwable);
	}

	public void warn(Object msg, Throwable throwable) {
		plugin().log(Level.WARN, new FQCNMessage(FQCN, msg), throwable);
	}

	public void info(Object msg, Class fqcn, String method) {
		plugin().log(Level.INFO, new FQCNMessage(FQCN, msg), fqcn, method);
	}

	public void debug(Object msg, Class fqcn, String method) {
		plugin().log(Level.DEBUG, new FQCNMessage(FQCN, msg), fqcn, method);
	}
}

package nc.bs.logging;

/**
 * The back end that Log and Logger write through, one per log name.
 */
public interface LoggerPlugin {

	boolean isEnabled(Level level);

	void log(Level level, Object msg, Throwable throwable);

	void log(Level level, Object msg, Class fqcn, String method);
}

/*
 * Holds one module's log settings as plain mutable fields with no validation; the level is kept as
 * a name such as DEBUG, and the file path may still contain ${server}.
 */
package nc.vo.logging;

import java.io.Serializable;

/**
 * One module's log: its file, level name, pattern and rolling strategy.
 */
public class ModuleLoggerConfiguration implements Serializable {

	/**
	 * A fixed value, so objects serialized by the other side still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String moduleName;

	private String logFile;

	private String logLevel;

	private String logPattern;

	/**
	 * Serialized with the rest, which is why RollingStrategy is Serializable too.
	 */
	private RollingStrategy strategy;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getLogPattern() {
		return logPattern;
	}

	public void setLogPattern(String logPattern) {
		this.logPattern = logPattern;
	}

	public RollingStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(RollingStrategy strategy) {
		this.strategy = strategy;
	}
}

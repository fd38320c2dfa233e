package nc.bs.logging;

/**
 * Log levels, least severe first. getValue gives the number XLevel2 maps to a log4j2 level.
 */
public enum Level {
	ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF;

	public int getValue() {
		return ordinal();
	}
}

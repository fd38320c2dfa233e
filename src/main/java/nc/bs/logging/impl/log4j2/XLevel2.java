/*
 * Turns log level names and numeric codes 0 to 7 into log4j2 Level constants. The results run from
 * ALL through TRACE, DEBUG, INFO, WARN, ERROR and FATAL to OFF. Two static maps are filled once
 * when the class loads and are only read afterwards. The one-argument lookups fall back to TRACE,
 * and the two-argument ones to the level the caller passes.
 */
package nc.bs.logging.impl.log4j2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;

public class XLevel2 {

    /**
     * Keys are upper-case only, so name lookups depend on toLevel upper-casing the caller's name
     * first.
     */
    protected static Map<String, Level> nameToLevelMap = new ConcurrentHashMap<>();
    protected static Map<Integer, Level> numberToLevelMap = new ConcurrentHashMap<>();

    static {
        nameToLevelMap.put("ALL", Level.ALL);
        nameToLevelMap.put("TRACE", Level.TRACE);
        nameToLevelMap.put("DEBUG", Level.DEBUG);
        nameToLevelMap.put("INFO", Level.INFO);
        nameToLevelMap.put("WARN", Level.WARN);
        nameToLevelMap.put("ERROR", Level.ERROR);
        nameToLevelMap.put("FATAL", Level.FATAL);
        nameToLevelMap.put("OFF", Level.OFF);

        // Codes run from 0 to 7 with no gaps, so the map's size of 8 is one past the highest code.
        numberToLevelMap.put(0, Level.ALL);
        numberToLevelMap.put(1, Level.TRACE);
        numberToLevelMap.put(2, Level.DEBUG);
        numberToLevelMap.put(3, Level.INFO);
        numberToLevelMap.put(4, Level.WARN);
        numberToLevelMap.put(5, Level.ERROR);
        numberToLevelMap.put(6, Level.FATAL);
        numberToLevelMap.put(7, Level.OFF);
    }

	public static Level toLevel(final String name) {
		return toLevel(name, Level.TRACE);
	}

	public static Level toLevel(final String name, final Level defaultLevel) {
		// Upper-casing lets "warn" and "Warn" both find WARN, and an unknown name such as
		// "VERBOSE" returns defaultLevel. name must not be null.
		return nameToLevelMap.getOrDefault(name.toUpperCase(), defaultLevel);
	}

	public static Level toLevel(final int i) {
		return toLevel(i, Level.TRACE);
	}

	public static Level toLevel(final int i, final Level defaultLevel) {
		return numberToLevelMap.getOrDefault(i, defaultLevel);
	}

	public static Level log4jLevel(nc.bs.logging.Level level) {
		// Depends on the codes being contiguous from 0: a value of 3 returns INFO, while 8 or more
		// throws.
		if (level.getValue() >= numberToLevelMap.size()) {
			throw new IllegalArgumentException("invalid debug level" + level);
		}
		return numberToLevelMap.get(level.getValue());
	}
}

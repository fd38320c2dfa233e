package nc.bs.logging.impl.log4j;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A java.util.logging Logger that hands each record, its message formatted with its parameters, to
 * internalLogFormatted.
 */
public abstract class AbstractLogger extends java.util.logging.Logger {

	private static final Formatter FORMATTER = new SimpleFormatter();

	protected AbstractLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}

	@Override
	public void log(LogRecord record) {
		internalLogFormatted(FORMATTER.formatMessage(record), record);
	}

	protected abstract void internalLogFormatted(String msg, LogRecord record);
}

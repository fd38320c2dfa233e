/*
 * Bridges java.util.logging to the framework Log of the same name. getLevel reports the most
 * severe level that Log has enabled. internalLogFormatted sends each formatted record to error,
 * warn, info or debug by its JDK level, and passes the thrown exception only for error and warn.
 */
package nc.bs.logging.impl.log4j2;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import nc.bs.logging.Log;
import nc.bs.logging.impl.log4j.AbstractLogger;

public class JdkLoggerAdapter extends AbstractLogger {

  private final Log log;

  protected JdkLoggerAdapter(final String name, final String resourceBundleName) {
    super(name, resourceBundleName);
    log = Log.getInstance(name);
  }

  public Level getLevel() {
    if (log.isErrorEnabled()) {
      return Level.SEVERE;
    } else if (log.isWarnEnabled()) {
      return Level.WARNING;
    } else if (log.isInfoEnabled()) {
      return Level.INFO;
    } else if (log.isDebugEnabled()) {
      return Level.CONFIG;
    }
    // Also reached when no level is enabled at all.
    return Level.CONFIG;
  }

  @Override
  protected void internalLogFormatted(final String msg, final LogRecord record) {
    final Level level = record.getLevel();

    if (Level.SEVERE.equals(level)) {
      log.error(msg, record.getThrown());
    } else if (Level.WARNING.equals(level)) {
      log.warn(msg, record.getThrown());
    } else if (Level.INFO.equals(level)) {
      log.info(msg, AbstractLogger.class, record.getSourceMethodName());
    } else if (Level.CONFIG.equals(level)) {
      log.debug(msg, AbstractLogger.class, record.getSourceMethodName());
    } else {
      // FINE, FINER, FINEST and any custom level also go to debug.
      log.debug(msg, AbstractLogger.class, record.getSourceMethodName());
    }

  }

}

/*
 * Implements the framework's LoggerPlugin on one Log4j2 core Logger, taken from Log4j2Logger
 * either by module name or from a runtime module configuration. Framework levels are mapped
 * through XLevel2. Every log overload ends in log(Level, Object, Throwable), which unwraps
 * FQCNMessage so the caller's class is reported, and which applies a per-user DEBUG override. MDC
 * and NDC come from shared Log4j2 singletons, while config, the resource bundle setter and
 * setLevel do nothing.
 */
package nc.bs.logging.impl.log4j2;

import java.util.ResourceBundle;

import nc.bs.logging.FQCNMessage;
import nc.bs.logging.LoggerGeneralConfig;
import nc.bs.logging.LoggerPlugin;
import nc.bs.logging.MDC;
import nc.bs.logging.NDC;
import nc.vo.logging.ModuleLoggerConfiguration;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.Logger;

public class Log4j2LoggerPlugin implements LoggerPlugin {

	/**
	 * Caller class passed to Log4j2 when the message carries none, so location lookup skips this
	 * class's frames.
	 */
	public static final String fqcnLog4j = Log4j2LoggerPlugin.class.getName();

	transient Logger log;

	transient Level defaultLevel;

	transient ThreadContext context;

	private transient String logType;

	public Log4j2LoggerPlugin(String module) {
		this.log = Log4j2Logger.getLogger(module);
		// Captured once. log() skips everything when it is OFF.
		defaultLevel = log.getLevel();
	}

	public Log4j2LoggerPlugin(
			ModuleLoggerConfiguration moduleLoggerConfiguration) {
		this.log = Log4j2Logger.getRuntimeLog(moduleLoggerConfiguration);
		defaultLevel = log.getLevel();

	}

	public MDC getMDC() {
		return Log4j2MDC.MDC;
	}

	public NDC getNDC() {
		return Log4j2NDC.NDC;
	}

	public synchronized void config(ModuleLoggerConfiguration config,
			LoggerPlugin parent) {
	}

	static boolean isRunningInServer() {
		return LoggerGeneralConfig.isRunningInServer();
	}

	public synchronized String getModuleName() {
		return this.log.getName();
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public ResourceBundle getResourceBundle() {
		return null;
	}

	public void setResourceBundle(ResourceBundle rb) {
	}

	public void setLevel(nc.bs.logging.Level level) {
	}

	public boolean isEnabled(nc.bs.logging.Level level) {
		return log.isEnabled(XLevel2.log4jLevel(level));
	}

	/**
	 * When the user level is DEBUG, this call is written from DEBUG up whatever the logger's level.
	 * The shared logger itself is left unchanged, so other threads keep its level.
	 */
	public void log(nc.bs.logging.Level level, Object msg, Throwable throwable) {

		if (defaultLevel.equals(Level.OFF))
			return;

		// Compared without regard to case, so "debug" also turns the override on.
		String userLevel = nc.bs.logging.Logger.getUserLevel();
		boolean userDebug = false;
		if (userLevel != null && userLevel.toUpperCase().equals("DEBUG")) {
			userDebug = true;
		}
		if (msg instanceof FQCNMessage) {
			String fqcn = ((FQCNMessage) msg).getFqcn();
			msg = ((FQCNMessage) msg).getMsg();
			log(userDebug, fqcn, XLevel2.log4jLevel(level), msg, throwable);
		} else {
			log(userDebug, fqcnLog4j, XLevel2.log4jLevel(level), msg, throwable);
		}
	}

	/**
	 * Without the override, the logger's own level decides. With it, logMessage skips the level
	 * check, so DEBUG and every more severe level is written while TRACE is dropped.
	 */
	private void log(boolean userDebug, String fqcn, Level level, Object msg, Throwable throwable) {
		if (!userDebug)
			log.logIfEnabled(fqcn, level, null, msg, throwable);
		else if (level.isMoreSpecificThan(Level.DEBUG))
			log.logMessage(fqcn, level, null, log.getMessageFactory().newMessage(msg), throwable);
	}

	/**
	 * The fqcn and method arguments are ignored. Only an FQCNMessage sets the reported caller
	 * class.
	 */
	public void log(nc.bs.logging.Level level, Object msg, Throwable throwable,
			Class fqcn, String method) {
		log(level, msg, throwable);
	}

	public void log(nc.bs.logging.Level level, Object msg) {
		log(level, msg, (Throwable) null);
	}

	public void log(nc.bs.logging.Level level, Object msg, Class fqcn, String method) {
		log(level, msg, null, fqcn, method);
	}

}

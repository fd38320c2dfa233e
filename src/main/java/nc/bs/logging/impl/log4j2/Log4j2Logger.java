/*
 * Builds the process-wide Log4j2 LoggerContext and Configuration when the class loads, then hands
 * out core Loggers per module. On the server it loads log4j2.xml from the home directory, strips
 * console appenders and attaches a rolling nclog file appender to the root logger. On the client
 * it adds a rolling clientlog.log file and a console appender under the "anonymous" logger.
 * getLogger maps a requested name to the longest configured module name it contains and builds
 * that module's appender and logger config on first use. getRuntimeLog rebuilds a module's logger
 * from a given configuration, and the setLoggerLevel methods change levels on the shared
 * configuration.
 */
package nc.bs.logging.impl.log4j2;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.LoggerGeneralConfig;
import nc.bs.logging.LoggerPluginProvider;
import nc.vo.logging.ModuleLoggerConfiguration;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class Log4j2Logger {

	/**
	 * Set once by the static block. Every method that adds or changes a logger config refreshes
	 * the live Loggers through it.
	 */
	private static LoggerContext ctx;

	private static Configuration configuration;

	/**
	 * Fetched from the config manager on first use and then kept, so module lookups do not call
	 * the manager again.
	 */
	private static Map<String, ModuleLoggerConfiguration> moduleConfigMap = null;

	private static final String LOG_FILE_PATH = "/ierp/bin/log4j2.xml";

	private static final String CHAR_SET = "UTF-8";

	private static final String DEFAULT_SERVER_LOG_NAME = "nclog";

	private static final String CLIENT_LOG_NAME = "anonymous";

	private static final String CLIENT_LOG_FILE_NAME = "clientlog.log";

	private static final String CONSOLE_CHAR_SET = "GBK";

	/**
	 * Level at which the client file appender is attached to the root logger.
	 */
	final static Level logLevel = Level.DEBUG;

	/**
	 * Read once from the system property nc.log4j2.appender.buffersize, or 512 when it is unset. A
	 * non-numeric value throws NumberFormatException during class initialization.
	 */
	private static final int APPENDER_BUFFERSIZE = Integer.valueOf(System
			.getProperty("nc.log4j2.appender.buffersize", "512"));

	static {
		// Exceptions from initialization are printed, and the class still loads with whatever
		// state was reached.
		try {
			// The context and configuration must exist first, because every appender builder below
			// takes the configuration.
			if (LoggerGeneralConfig.isRunningInServer()) {
				initServerLoggerContext();

				initServerDefaultLogger();
			} else {
				initClientLoggerContext();
				initClientDefaultLogger();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Map<String, ModuleLoggerConfiguration> getModuleConfig() {
		// Locks on configuration, so it needs the static block to have set that field first.
		if (moduleConfigMap == null) {
			synchronized (configuration) {
				moduleConfigMap = LoggerPluginProvider.getLoggerConfigManager()
						.getConfigurationMap();
			}
		}
		return moduleConfigMap;
	}

	private static void initClientLoggerContext() {

		ctx = (LoggerContext) LogManager.getContext(false);

		configuration = ctx.getConfiguration();
	}

	private static void initServerLoggerContext() {
		// Set before the context is fetched, so Log4j2 loads classes without the thread context
		// class loader.
		System.setProperty("log4j.ignoreTCL", "true");
		ctx = (LoggerContext) LogManager.getContext(false);

		File file = new File(RuntimeEnv.getInstance().getNCHome()
				+ LOG_FILE_PATH);
		// Pointing the context at the file in the home directory makes it reconfigure from that
		// file. The configuration is read afterwards, so it is the one built from the file.
		ctx.setConfigLocation(file.toURI());
		configuration = ctx.getConfiguration();
		Map<String, Appender> appendersMap = configuration.getAppenders();

		// 清除Console的Appender
		for (String key : appendersMap.keySet()) {
			// Case-insensitive substring match: any appender whose name contains "console" is
			// removed, from the configuration and from the loggers that refer to it.
			if (key.toUpperCase().contains("CONSOLE")) {
				// The two-argument remove drops the entry only while the key still maps to that
				// same appender.
				configuration.getAppenders()
						.remove(key, appendersMap.get(key));
				// The root and every named logger config drop the reference too, so no logger
				// still points at a removed appender.
				configuration.getRootLogger().removeAppender(key);
				for (LoggerConfig loggerConfig : configuration.getLoggers().values())
					loggerConfig.removeAppender(key);
			}
		}

	}

	private Log4j2Logger() {

	}

	/**
	 * 添加模块日志Appender和logger
	 * 
	 * @param loggerName
	 */
	private static void initServerModuleLogger(String loggerName) {
		// Called only with names that getModuleNameIfHasConfig took from the module map, so a
		// configuration exists for the name.
		ModuleLoggerConfiguration moduleConfig = getModuleConfig(loggerName);

		PatternLayout layout = PatternLayout.newBuilder()
				.withCharset(Charset.forName(CHAR_SET))
				.withPattern(moduleConfig.getLogPattern()).build();

		TriggeringPolicy policy = null;
		// Only strategy type 1 gets a triggering policy, which is size-based on the maxSize
		// attribute. For other types, policy stays null.
		if (moduleConfig.getStrategy().getType() == 1) {
			policy = SizeBasedTriggeringPolicy
					.createPolicy(moduleConfig.getStrategy()
							.getAttribute("maxSize"));

		}

		String logFileName = PathConvertUtil.makePath(moduleConfig.getLogFile());

		// With fileIndex min, the newest backup is always name.1 and older ones shift up. For
		// example, with maxIndex 3, a rollover renames .2 to .3 and .1 to .2, then writes the
		// current file as .1, and the previous .3 is dropped.
		DefaultRolloverStrategy strategy = DefaultRolloverStrategy
				.newBuilder()
				.withConfig(configuration)
				.withFileIndex("min")
				.withMax(moduleConfig.getStrategy().getAttribute(
						"maxIndex")).build();

		// The appender is named after the module, so the AppenderRef below and the lookup in
		// getRuntimeLog find it by that name.
		Appender appender = RollingRandomAccessFileAppender
				.newBuilder()
				.withBufferSize(APPENDER_BUFFERSIZE)
				.withBufferedIo(true)
				.withImmediateFlush(true)
				.withName(loggerName)
				.withFileName(logFileName)
				.withFilePattern(logFileName + ".%i")
				.withLayout(layout)
				.withPolicy(policy)
				.withStrategy(strategy)
				.build();
		// Started before it is registered and referenced, so the first event routed to it can be
		// written.
		appender.start();
		configuration.addAppender(appender);
		AppenderRef ref = AppenderRef.createAppenderRef(loggerName, null, null);

		AppenderRef[] refs = new AppenderRef[] { ref };
		Level log4jLevel = XLevel2.toLevel(moduleConfig.getLogLevel());
		// Additivity false keeps module events out of the root logger's nclog file. The level
		// comes from the module configuration through XLevel2.
		LoggerConfig loggerConfig = LoggerConfig.createLogger(false,
				log4jLevel, loggerName, "true", refs, null, configuration, null);

		// The ref only names the appender. Adding the appender object is what connects this config
		// to its output.
		loggerConfig.addAppender(appender, null, null);
		configuration.addLogger(loggerName, loggerConfig);
		// Refreshes existing Logger objects so they pick up the new logger config.
		ctx.updateLoggers();
	}

	/**
	 * 添加默认的日志Appender和logger
	 * 
	 */
	private static void initServerDefaultLogger() {
		ModuleLoggerConfiguration moduleConfig = getModuleConfig(DEFAULT_SERVER_LOG_NAME);

		PatternLayout layout = null;
		// If this step fails, a fixed fallback appender is installed instead. That includes a null
		// configuration for nclog, which throws inside the try.
		try {
			layout = PatternLayout.newBuilder()
					.withCharset(Charset.forName(CHAR_SET))
					.withPattern(moduleConfig.getLogPattern()).build();
		} catch (Exception e) {
			defaultConfig();
			return;
		}

		TriggeringPolicy policy = null;

		if (moduleConfig.getStrategy().getType() == 1) {
			policy = SizeBasedTriggeringPolicy
					.createPolicy(moduleConfig.getStrategy()
							.getAttribute("maxSize"));

		}

		String logFile = moduleConfig.getLogFile();

		String logFileName = PathConvertUtil.makePath(logFile);

		DefaultRolloverStrategy strategy = DefaultRolloverStrategy
				.newBuilder()
				.withConfig(configuration)
				.withFileIndex("min")
				.withMax(moduleConfig.getStrategy().getAttribute(
						"maxIndex")).build();

		Appender appender = RollingRandomAccessFileAppender
				.newBuilder()
				.withName(DEFAULT_SERVER_LOG_NAME)
				.withBufferSize(APPENDER_BUFFERSIZE)
				.withBufferedIo(true)
				.withImmediateFlush(true)
				.withFileName(logFileName)
				.withFilePattern(logFileName + ".%i")
				.withLayout(layout)
				.withPolicy(policy)
				.withStrategy(strategy)
				.build();

		appender.start();

		configuration.addAppender(appender);

		Level log4jLevel = XLevel2.toLevel(moduleConfig.getLogLevel());

		// The configured level is set on the appender ref, so every logger that is additive to the
		// root writes here at that level or above.
		configuration.getRootLogger().addAppender(appender, log4jLevel, null);

		ctx.updateLoggers();
	}

	/**
	 * Fallback for the default server log: a fixed pattern with MDC values, size-based rollover at
	 * 5MB keeping 5 numbered backups, and DEBUG on the root.
	 */
	private static void defaultConfig() {

		PatternLayout layout = null;
		try {
			layout = PatternLayout
					.newBuilder()
					.withCharset(Charset.forName(CHAR_SET))
					.withPattern(
							"$$callid=%X{serial} $$thread=[%t] $$host=%X{remoteAddr} $$userid=%X{user} $$ts=%d{yyyy-MM-dd HH:mm:ss}   $$debuglevel=%p  $$msg=%m %n")
					.build();

		} catch (Exception e) {
		}

		TriggeringPolicy policy = SizeBasedTriggeringPolicy.createPolicy("5MB");

		String logFile = "./nclogs/${server}/nc-log.log";
		String logFileName = PathConvertUtil.makePath(logFile);
		DefaultRolloverStrategy strategy = DefaultRolloverStrategy
				.newBuilder().withConfig(configuration).withFileIndex("min")
				.withMax("5").build();

		Appender appender = RollingRandomAccessFileAppender
				.newBuilder()
				.withName(DEFAULT_SERVER_LOG_NAME)
				.withBufferSize(APPENDER_BUFFERSIZE)
				.withBufferedIo(true)
				.withImmediateFlush(true)
				.withFileName(logFileName)
				.withFilePattern(logFileName + ".%i")
				.withLayout(layout)
				.withPolicy(policy)
				.withStrategy(strategy)
				.build();

		appender.start();

		configuration.addAppender(appender);

		Level log4jLevel = XLevel2.toLevel("DEBUG");

		configuration.getRootLogger().addAppender(appender, log4jLevel, null);

		ctx.updateLoggers();

	}

	/**
	 * The client log rolls clientlog.log, relative to the working directory, at 4M and keeps up to
	 * 10 backups. A console appender encoded in GBK is added alongside it.
	 */
	private static void initClientDefaultLogger() {
		PatternLayout layout = PatternLayout
				.newBuilder()
				.withCharset(Charset.forName(CHAR_SET))
				.withPattern("%d{yyy/MM/dd HH:mm:ss} %c - %m %n").build();

		TriggeringPolicy policy = SizeBasedTriggeringPolicy.createPolicy("4M");

		String logFile = CLIENT_LOG_FILE_NAME;
		DefaultRolloverStrategy strategy = DefaultRolloverStrategy
				.newBuilder().withConfig(configuration).withMax("10")
				.withFileIndex("min").build();

		Appender appender = RollingFileAppender
				.newBuilder()
				.withName(CLIENT_LOG_NAME)
				.withBufferSize(APPENDER_BUFFERSIZE)
				.withBufferedIo(true)
				.withImmediateFlush(true)
				.withFileName(logFile)
				.withFilePattern(logFile + ".%i")
				.withLayout(layout)
				.withPolicy(policy)
				.withStrategy(strategy)
				.build();
		appender.start();
		configuration.addAppender(appender);

		// 控制台文件记录
		PatternLayout consoleLayout = PatternLayout
				.newBuilder()
				.withCharset(Charset.forName(CONSOLE_CHAR_SET))
				.withPattern("%d{yyy/MM/dd HH:mm:ss} %c - %m %n").build();

		// With setFollow true, each write goes to whatever System.out is at that moment, so a
		// later System.setOut is honoured.
		Appender consoleAppender = ConsoleAppender.newBuilder()
				.setFollow(true).setTarget(ConsoleAppender.Target.SYSTEM_OUT)
				.withName("ExecutionRecorder").withLayout(consoleLayout).build();
		consoleAppender.start();
		configuration.addAppender(consoleAppender);

		// The root gets only the file, at logLevel. The anonymous logger is non-additive and holds
		// both the file and the console appenders, so each of its events is written once to each.
		configuration.getRootLogger().addAppender(appender, logLevel, null);
		AppenderRef ref = AppenderRef.createAppenderRef(CLIENT_LOG_NAME, null,
				null);
		AppenderRef[] refs = new AppenderRef[] { ref };

		LoggerConfig loggerConfig = LoggerConfig.createLogger(false,
				Level.DEBUG, CLIENT_LOG_NAME, "true", refs, null, configuration, null);
		loggerConfig.addAppender(appender, null, null);
		loggerConfig.addAppender(consoleAppender, null, null);
		configuration.addLogger(CLIENT_LOG_NAME, loggerConfig);

		ctx.updateLoggers();
	}

	private static ModuleLoggerConfiguration getModuleConfig(String loggerName) {
		return LoggerPluginProvider.getLoggerConfigManager()
				.getModuleLoggerConfiguration(loggerName);
	}

	/**
	 * On the client, every name gives the anonymous logger. On the server, a null name, the
	 * anonymous name, or a name containing no configured module gives the root. Any other name
	 * gets its module's logger. The whole lookup holds the configuration lock, so two callers
	 * cannot both build the same module's appender.
	 */
	public static Logger getLogger(String loggerName) {

		synchronized (configuration) {
			if (!LoggerGeneralConfig.isRunningInServer())
				return (Logger) LogManager.getLogger(CLIENT_LOG_NAME);
			if (loggerName == null || CLIENT_LOG_NAME.equals(loggerName))
				return (Logger) LogManager.getRootLogger();
			String moduleName = getModuleNameIfHasConfig(loggerName);
			if (moduleName == null)
				return (Logger) LogManager.getRootLogger();
			// getLoggers holds only explicitly added configs, so this check detects the module's
			// first use.
			if (!configuration.getLoggers().containsKey(moduleName))
				initServerModuleLogger(moduleName);
			return (Logger) LogManager.getLogger(moduleName);
		}
	}

	/**
	 * Picks the longest module name that occurs anywhere in loggerName, because lastIndexOf only
	 * tests containment. For example, with modules "nc" and "nc.bs.uap" and the name
	 * "nc.bs.uap.Foo", both match and "nc.bs.uap" wins. On equal lengths, the name met first in
	 * the map's iteration stays.
	 */
	private static String getModuleNameIfHasConfig(String loggerName) {
		String maxMatch = null;
		for (String name : getModuleConfig().keySet()) {
			if (loggerName.lastIndexOf(name) != -1) {
				maxMatch = maxMatch == null ? name
						: (maxMatch.length() < name.length() ? name : maxMatch);
			}
		}

		return maxMatch;
	}

	/**
	 * When loggerName has no config of its own, getLoggerConfig returns the nearest configured
	 * ancestor or the root, so the level change lands on that shared config.
	 */
	public static Logger setLoggerLevel(String loggerName, Level level) {

		configuration.getLoggerConfig(loggerName).setLevel(level);
		ctx.updateLoggers(configuration);
		return (Logger) LogManager.getLogger(loggerName);
	}

	/**
	 * Always builds a new appender and logger config, without the existence check and lock that
	 * getLogger uses. The new logger config replaces any the module had, and the appender of the
	 * replaced one is stopped.
	 */
	public static Logger getRuntimeLog(ModuleLoggerConfiguration moduleConfig) {

		String loggerName = moduleConfig.getModuleName();
		PatternLayout layout = PatternLayout.newBuilder()
				.withCharset(Charset.forName(CHAR_SET))
				.withPattern(moduleConfig.getLogPattern()).build();

		TriggeringPolicy policy = null;
		if (moduleConfig.getStrategy().getType() == 1) {
			policy = SizeBasedTriggeringPolicy
					.createPolicy(moduleConfig.getStrategy()
							.getAttribute("maxSize"));

		}

		String logFileName = PathConvertUtil.makePath(moduleConfig.getLogFile());

		DefaultRolloverStrategy strategy = DefaultRolloverStrategy
				.newBuilder()
				.withConfig(configuration)
				.withFileIndex("min")
				.withMax(moduleConfig.getStrategy().getAttribute(
						"maxIndex")).build();

		Appender appender = RollingRandomAccessFileAppender
				.newBuilder()
				.withBufferSize(APPENDER_BUFFERSIZE)
				.withBufferedIo(true)
				.withImmediateFlush(true)
				.withName(loggerName)
				.withFileName(logFileName)
				.withFilePattern(logFileName + ".%i")
				.withLayout(layout)
				.withPolicy(policy)
				.withStrategy(strategy)
				.build();
		appender.start();
		configuration.addAppender(appender);
		AppenderRef ref = AppenderRef.createAppenderRef(loggerName, null, null);
		AppenderRef[] refs = new AppenderRef[] { ref };
		Level log4jLevel = XLevel2.toLevel(moduleConfig.getLogLevel());
		LoggerConfig loggerConfig = LoggerConfig.createLogger(false,
				log4jLevel, loggerName, "true", refs, null, configuration, null);
		loggerConfig.addAppender(appender, null, null);
		// The old config is fetched before removal so that its appender can be stopped after the
		// switch.
		LoggerConfig replaced = configuration.getLoggers().get(loggerName);
		configuration.removeLogger(loggerName);
		configuration.addLogger(loggerName, loggerConfig);
		// Loggers move to the new config before the old appender is stopped, so no event is routed
		// to a stopped appender.
		ctx.updateLoggers();
		if (replaced != null && replaced.getAppenders().get(loggerName) != null) {
			// Lets the old config's reliability strategy wait for log calls still in flight before
			// the appender stops.
			replaced.getReliabilityStrategy().beforeStopAppenders();
			replaced.getAppenders().get(loggerName).stop();
		}
		return (Logger) LogManager.getLogger(loggerName);
	}

	/**
	 * Same as the Level overload, except the level name is first converted through XLevel2.
	 */
	public static Logger setLoggerLevel(String loggerName, String level) {
		Level log4jLevel = XLevel2.toLevel(level);
		configuration.getLoggerConfig(loggerName).setLevel(log4jLevel);
		ctx.updateLoggers(configuration);
		return (Logger) LogManager.getLogger(loggerName);
	}

}

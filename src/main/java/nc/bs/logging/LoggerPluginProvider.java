package nc.bs.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nc.bs.logging.config.LoggingConfigMonitor;
import nc.bs.logging.impl.log4j2.Log4j2LoggerPlugin;
import nc.vo.logging.ModuleLoggerConfiguration;

/**
 * Hands Log and Logger their plugins by name, and holds the one configuration manager.
 */
public class LoggerPluginProvider {

	private static final LoggerPluginProvider INSTANCE = new LoggerPluginProvider();

	private static FileLoggerConfigManager configManager;

	private final Map<String, LoggerPlugin> plugins = new ConcurrentHashMap<String, LoggerPlugin>();

	public static LoggerPluginProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Loaded from the module configuration file on first use. On the server this also starts the
	 * monitor that reloads the file when it changes.
	 */
	public static synchronized LoggerConfigManager getLoggerConfigManager() {
		if (configManager == null) {
			configManager = new FileLoggerConfigManager();
			configManager.loadConfig();
			if (LoggerGeneralConfig.isRunningInServer())
				new LoggingConfigMonitor().start();
		}
		return configManager;
	}

	public LoggerPlugin getPlugin(String name) {
		LoggerPlugin plugin = plugins.get(name);
		if (plugin == null) {
			plugin = new Log4j2LoggerPlugin(name);
			plugins.put(name, plugin);
		}
		return plugin;
	}

	/**
	 * Makes config its module's live configuration and plugin. Plugins of names that contain the
	 * module's name are made anew on their next use, since they may resolve to it now.
	 */
	public void config(ModuleLoggerConfiguration config) {
		final String module = config.getModuleName();
		getLoggerConfigManager().getConfigurationMap().put(module, config);
		LoggerPlugin plugin = new Log4j2LoggerPlugin(config);
		plugins.keySet().removeIf(name -> name.contains(module));
		plugins.put(module, plugin);
	}
}

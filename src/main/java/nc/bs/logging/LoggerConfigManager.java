package nc.bs.logging;

import java.util.Map;

import nc.vo.logging.ModuleLoggerConfiguration;

/**
 * Holds the module log configurations by module name.
 */
public interface LoggerConfigManager {

	ModuleLoggerConfiguration[] getModuleLoggerConfigurations();

	ModuleLoggerConfiguration getModuleLoggerConfiguration(String moduleName);

	/**
	 * The live map: callers may keep it, so it is changed in place.
	 */
	Map<String, ModuleLoggerConfiguration> getConfigurationMap();

	void loadConfig();

	void saveConfig();

	void clearConfigs();
}

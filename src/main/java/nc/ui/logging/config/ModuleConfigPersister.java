package nc.ui.logging.config;

import java.io.IOException;

import nc.vo.logging.ModuleLoggerConfiguration;

/**
 * Loads and saves the module log configurations of a server.
 */
public interface ModuleConfigPersister {

	void save(ModuleLoggerConfiguration[] configs, boolean allServer) throws IOException;

	ModuleLoggerConfiguration[] load() throws IOException;
}

import java.net.URL;

import nc.ui.logging.config.HttpModuleConfigPersister;
import nc.vo.logging.ModuleLoggerConfiguration;

/**
 * Loads the module log configurations of a running server, prints them, sets one module's level
 * and saves them, on that server alone or, with "all", on the cluster's other servers too.
 * Usage: java -cp target/classes examples/ConfigClient.java URL MODULE LEVEL [all]
 */
public class ConfigClient {

	public static void main(String[] args) throws Exception {
		HttpModuleConfigPersister persister = new HttpModuleConfigPersister(new URL(args[0]));
		ModuleLoggerConfiguration[] configs = persister.load();
		for (ModuleLoggerConfiguration config : configs) {
			System.out.println(config.getModuleName() + " " + config.getLogLevel() + " " + config.getLogFile());
			if (config.getModuleName().equals(args[1]))
				config.setLogLevel(args[2]);
		}
		boolean allServer = args.length > 3 && args[3].equals("all");
		persister.save(configs, allServer);
		System.out.println("saved " + args[1] + " at " + args[2] + (allServer ? " on all servers" : ""));
	}
}

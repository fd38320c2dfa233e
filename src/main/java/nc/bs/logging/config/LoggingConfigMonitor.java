/*
 * Polls the logger configuration file on a daemon timer and, when its modification time changes,
 * reloads every module configuration into the logger plugin. start records the current timestamp
 * before scheduling, so the first run at delay zero reloads nothing unless the file changed in
 * between. The inner task reads and updates that shared timestamp.
 */
package nc.bs.logging.config;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nc.bs.logging.FileLoggerConfigManager;
import nc.bs.logging.LoggerPluginProvider;
import nc.bs.logging.NCSysOutWrapper;
import nc.vo.logging.ModuleLoggerConfiguration;

public class LoggingConfigMonitor {
	private long oldFileModifiedTime = 0;
	private Timer timer = null;

	public void start() {
		FileLoggerConfigManager cm = (FileLoggerConfigManager) LoggerPluginProvider.getLoggerConfigManager();
		String fileName = cm.getAbsoluteFileName();
		oldFileModifiedTime = new File(fileName).lastModified();

		// Poll period in milliseconds, from the listenTime system property; a non-numeric value
		// makes Long.parseLong throw before anything is scheduled.
		String time = System.getProperty("listenTime", "120000");

		if (timer == null)
			timer = new Timer(true);

		TimerTask task = new LogConfigFileMonitorTask(fileName, cm);
		timer.schedule(task, 0, Long.parseLong(time));
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class LogConfigFileMonitorTask extends TimerTask {
		String filename = null;
		FileLoggerConfigManager cm = null;

		public LogConfigFileMonitorTask(String filename, FileLoggerConfigManager cm) {
			this.filename = filename;
			this.cm = cm;
		}

		@Override
		public void run() {
			File file = new File(filename);

			long lastModified = file.lastModified();

			// File.lastModified returns 0 for a missing file, so a deleted file counts as one
			// change and triggers a single reload.
			if (lastModified != oldFileModifiedTime) {
				List<ModuleLoggerConfiguration> configs = cm.loadModuleLoggerConfigurations();
				for (ModuleLoggerConfiguration config : configs)
					LoggerPluginProvider.getInstance().config(config);

				NCSysOutWrapper.useNCLog = null;

				oldFileModifiedTime = lastModified;
			}
		}
	}

}

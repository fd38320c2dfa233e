package nc.bs.logging;

import nc.bs.framework.common.RuntimeEnv;

public class LoggerGeneralConfig {

	/**
	 * True when the server home is set. Otherwise the code runs as the client.
	 */
	public static boolean isRunningInServer() {
		return RuntimeEnv.getInstance().getNCHome() != null;
	}
}

package nc.bs.logging;

public class NCSysOutWrapper {

	/**
	 * Whether System.out goes to the NC log; null until decided. The configuration monitor resets
	 * it when the configuration file changes.
	 */
	public static Boolean useNCLog;
}

/*
 * Backs MDC with log4j2's ThreadContext for the calling thread; put stores String.valueOf(value),
 * so get returns a string, not the object stored.
 */
package nc.bs.logging.impl.log4j2;

import nc.bs.logging.MDC;

import org.apache.logging.log4j.ThreadContext;

public class Log4j2MDC implements MDC {
	public static final Log4j2MDC MDC = new Log4j2MDC();

	Log4j2MDC() {
		// NOOP
	}

	public void put(String key, Object value) {
		ThreadContext.put(key, String.valueOf(value));
	}

	public Object get(String key) {
		return ThreadContext.get(key);
	}

	public void remove(String key) {
		ThreadContext.remove(key);
	}
}

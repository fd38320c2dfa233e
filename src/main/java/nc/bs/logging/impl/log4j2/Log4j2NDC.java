/*
 * Maps the framework's NDC calls onto Log4j2's per-thread ThreadContext stack through one shared
 * instance. push takes only a String or null, and any other type throws ClassCastException.
 */
package nc.bs.logging.impl.log4j2;

import nc.bs.logging.NDC;

import org.apache.logging.log4j.ThreadContext;

public class Log4j2NDC implements NDC {
	public static final Log4j2NDC NDC = new Log4j2NDC();

	Log4j2NDC() {
		// NOOP
	}

	public void push(Object msg) {
		ThreadContext.push((String) msg);
	}

	public Object pop() {
		return ThreadContext.pop();
	}

	public void reset() {
		ThreadContext.clearStack();
	}

	public Object get() {
		return ThreadContext.getImmutableStack();
	}

	public void setDepth(int depth) {
		ThreadContext.trim(depth);

	}
}

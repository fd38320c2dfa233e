package nc.bs.logging;

/**
 * The calling thread's keyed diagnostic values, shown by the %X{key} pattern.
 */
public interface MDC {

	void put(String key, Object value);

	Object get(String key);

	void remove(String key);
}

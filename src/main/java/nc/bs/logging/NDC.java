package nc.bs.logging;

/**
 * The calling thread's nested diagnostic context, shown by the %x pattern.
 */
public interface NDC {

	void push(Object msg);

	Object pop();

	void reset();

	Object get();

	void setDepth(int depth);
}

package nc.bs.logging;

/**
 * A message together with the name of the logging class it passed through, so that location
 * patterns point at that class's caller.
 */
public class FQCNMessage {

	private final String fqcn;

	private final Object msg;

	public FQCNMessage(String fqcn, Object msg) {
		this.fqcn = fqcn;
		this.msg = msg;
	}

	public String getFqcn() {
		return fqcn;
	}

	public Object getMsg() {
		return msg;
	}
}

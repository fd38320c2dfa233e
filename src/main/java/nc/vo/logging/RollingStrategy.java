package nc.vo.logging;

import java.io.Serializable;
import java.util.HashMap;

/**
 * How a module's file rolls. Type 1 rolls by size: attribute "maxSize" (such as 5MB) and
 * "maxIndex", the number of backups kept.
 */
public class RollingStrategy implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;

	private HashMap<String, String> attributes = new HashMap<String, String>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}
}

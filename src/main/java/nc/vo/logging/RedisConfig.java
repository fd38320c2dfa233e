package nc.vo.logging;

import java.io.Serializable;

/**
 * Where RedisUtil ships log lines. The lists are named type__code__file, each prefix part only
 * when set. The defaults reach a Redis server on this machine's default port.
 */
public class RedisConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String serverip;

	private String type;

	private int cacheMax = 10000;

	private int maxTotal = 8;

	private int maxIdle = 8;

	private long maxWaitMillis = 3000;

	private String host = "localhost";

	private int port = 6379;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCacheMax() {
		return cacheMax;
	}

	public int getMaxTotal() {
		return maxTotal;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public long getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}

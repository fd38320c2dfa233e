/*
 * Checks that a line passed to RedisUtil's append ends up in a Redis list. The list's key is built
 * from the configured type and code plus the name given to append, and the line is prefixed with
 * the configured server ip.
 */
package nc.bs.logging.impl.log4j;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import nc.vo.logging.RedisConfig;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Needs a Redis server on this machine's default port (.ci/run starts one).
 */
public class RedisUtilTest {

	@Test
	public void appendedLineArrivesInItsList() throws Exception {
		RedisConfig config = new RedisConfig();
		config.setType("nc");
		config.setCode("t1");
		config.setServerip("node-a");
		RedisUtil.setConfig(config);
		try (Jedis jedis = new Jedis(config.getHost(), config.getPort())) {
			// Clears the list first so entries left by an earlier run cannot break the
			// single-element check.
			jedis.del("nc__t1__nclog");
			assertEquals(1, RedisUtil.getInstance().append("nclog", "shipped line"));
			List<String> list = Collections.emptyList();
			// Polls up to 50 times at 100 ms each, about five seconds, because the line may reach
			// the list after append returns.
			for (int i = 0; i < 50 && list.isEmpty(); i++) {
				Thread.sleep(100);
				list = jedis.lrange("nc__t1__nclog", 0, -1);
			}
			assertEquals(Collections.singletonList("$$serverip=node-a shipped line"), list);
		}
	}
}

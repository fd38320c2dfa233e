/*
 * Ships log lines to Redis asynchronously. append queues a file name and message in a bounded
 * container, and a single daemon consumer thread takes them and LPUSHes each onto a list keyed by
 * a type and code prefix plus the file name. One shared instance is built lazily on the first
 * getInstance, which needs setConfig first. getInstance and close keep a reference count, so only
 * the last close tears down the pool, queue and consumer.
 */
package nc.bs.logging.impl.log4j;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import nc.bs.logging.Logger;
import nc.vo.logging.RedisConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtil {

	private static Container container = null;
	private JedisPool jedisPool;
	private volatile boolean close = false;
	private Thread consumer;
	private static RedisConfig config = null;
	/**
	 * Counts getInstance calls minus close calls; close shuts down only when this reaches zero.
	 */
	private static AtomicInteger instanceCount = new AtomicInteger(0);

	private String code = null;
	private String serverip = null;
	private String type = null;
	private String pre = "";

	public static void setConfig(RedisConfig conf) {
		config = conf;
	}

	private static class InstanceHolder {
		public static RedisUtil instance = new RedisUtil();
	}

	public static RedisUtil getInstance() {
		instanceCount.incrementAndGet();
		return InstanceHolder.instance;
	}

	/**
	 * Returns 1 when queued, 0 when the container is full and the message is dropped, and -1 when
	 * the calling thread was interrupted while putting.
	 */
	public int append(String file, String m) {
		Msg msg = new Msg(file, m);
		return container.produce(msg);

	}

	public void close() {
		if (instanceCount.decrementAndGet() == 0) {
			close = true;
			jedisPool.destroy();
			container.close();
			consumer.interrupt();
		}
	}

	private RedisUtil() {
		if (config == null) {
			throw new RuntimeException("redis config mast be set !");
		}
		code = config.getCode();
		serverip = config.getServerip();
		type = config.getType();
		// Builds the key prefix in reverse order: type app and code c1 give c1__ and then
		// app__c1__, so file nclog maps to key app__c1__nclog.
		if (code != null && !code.equals("")) {
			pre = code + "__" + pre;
		}
		if (type != null && !type.equals("")) {
			pre = type + "__" + pre;
		}
		container = new Container(config.getCacheMax());
		initialPool();
		startConsume();
	}

	private void initialPool() {
		try {
			JedisPoolConfig poolConfig = new JedisPoolConfig();
			poolConfig.setMaxTotal(config.getMaxTotal());
			poolConfig.setMaxIdle(config.getMaxIdle());
			poolConfig.setMaxWaitMillis(config.getMaxWaitMillis());
			poolConfig.setTestOnBorrow(false);
			jedisPool = new JedisPool(poolConfig, config.getHost(), config
					.getPort());
		} catch (Exception e) {
			Logger.error("init jedis pool error!", e);
		}
	}

	private void startConsume() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!close) {
					try {
						Msg msg = container.consume();
						innerConsume(msg, 0);
					} catch (Exception e) {

					}
				}
			}

		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.setName("write_log_into_redis");
		t.setDaemon(true);
		t.start();
		consumer = t;
	}

	/**
	 * Makes at most three attempts (tryCount 0, 1, 2) and sleeps three seconds after each failure;
	 * after the third failure the message is dropped.
	 */
	private void innerConsume(Msg msg, int tryCount) {
		if (tryCount > 2) {
			return;
		}
		Jedis j = null;
		try {
			j = getJedis();
			String redisKey = pre + msg.fileName;
			j.lpush(redisKey, "$$serverip=" + serverip + " " + msg.msg);

		} catch (Exception e) {
			returnBrokenJedis(j);
			// Set to null so the finally block does not close the connection a second time.
			j = null;
			try {
				Thread.sleep(3000l);
			} catch (Exception e1) {

			}
			tryCount++;
			innerConsume(msg, tryCount);
		} finally {
			returnJedis(j);
		}
	}

	private Jedis getJedis() {
		return jedisPool.getResource();
	}

	private void returnJedis(Jedis j) {
		if (j == null) {
			return;
		}
		j.close();
	}

	private void returnBrokenJedis(Jedis j) {
		if (j == null) {
			return;
		}
		j.close();
	}

	private final static class Container {
		BlockingQueue<Msg> basket = null;
		/**
		 * innerSize counts messages accepted but not yet consumed. produce admits a message only
		 * while the incremented count stays below max, so at most max - 1 wait at once, for
		 * example 9999 for 10000.
		 */
		int max = 10000;
		AtomicInteger innerSize = new AtomicInteger(0);

		protected Container(int size) {
			max = size;
			basket = new ArrayBlockingQueue<Msg>(size);
		}

		public int produce(Msg msg) {
			if (innerSize.incrementAndGet() < max) {
				try {
					basket.put(msg);
					return 1;
				} catch (InterruptedException e) {
					innerSize.decrementAndGet();
					Thread.currentThread().interrupt();
					return -1 ;
				}
			} else {
				innerSize.decrementAndGet();
				return 0 ;
			}
		}

		public Msg consume() {
			Msg rtn = null;
			try {
				rtn = basket.take();
			} catch (InterruptedException e) {
			}
			innerSize.decrementAndGet();
			return rtn;
		}

		public void close() {
			basket = null;
			innerSize = null;
		}
	}


	public final static class Msg {
		public Msg(String f, String m) {
			this.fileName = f;
			this.msg = m;
		}
		protected String fileName = null;
		protected String msg = null;
	}

	/**
	 * Load driver: 50 threads append 100 messages each, 10 ms apart, and print the elapsed
	 * milliseconds of every rejected append.
	 */
	public static void main(String[] args) {
		RedisConfig rconf = new RedisConfig();
		setConfig(rconf);
		for (int i = 0; i < 50; i++) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int j = 0; j < 100; j++) {
						long begin = System.currentTimeMillis();
						int rtn = RedisUtil.getInstance().append("nclog",
						"asdfasdf");
						
						if (rtn == 0) {
							System.out.println((System.currentTimeMillis() - begin));
						}
						try {
							Thread.sleep(10l);
						} catch (InterruptedException e) {
							Logger.error(e);
						}
					}
				}

			}).start();
		}
	}
}

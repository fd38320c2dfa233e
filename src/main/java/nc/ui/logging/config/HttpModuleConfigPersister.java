/*
 * Loads and saves module logger configurations by POSTing a serialized ModuleConfigPostData to one
 * fixed URL. The command string inside the object selects the operation: "merge" for load, and
 * "save" or "saveAll" for save. Each call opens its own connection through getConnection, writes
 * the request object, reads the response and disconnects in finally.
 */
package nc.ui.logging.config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nc.vo.logging.ModuleLoggerConfiguration;
import nc.vo.logging.config.ModuleConfigPostData;

public class HttpModuleConfigPersister implements ModuleConfigPersister {
	/**
	 * These strings are the commands sent to the server, so they must match the values it
	 * recognises.
	 */
	public static final String LOAD_COMMAND = "merge";

	public static final String SAVE_COMMAND = "save";

	public static final String SAVE_ALL_COMMAND = "saveAll";

	private URL url;

	public HttpModuleConfigPersister(URL url) {
		this.url = url;
	}

	@Override
	public void save(ModuleLoggerConfiguration[] configs, boolean allServer) throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = getConnection(true);
			// allServer true sends saveAll and false sends save, and the one-argument save always
			// passes false.
			ModuleConfigPostData data = new ModuleConfigPostData(allServer ? SAVE_ALL_COMMAND
					: SAVE_COMMAND, configs);

			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(conn
					.getOutputStream()));
			out.writeObject(data);
			out.flush();
			out.close();
			// Reading the response throws when the server answers with an error status.
			conn.getInputStream().close();

		} finally {
			// Closing the streams again releases them after a failure part-way through, and errors
			// here are ignored so the original exception is the one that propagates.
			if (conn != null) {
				try {
					conn.getOutputStream().close();
					conn.getInputStream().close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}
		}
	}

	public void save(ModuleLoggerConfiguration[] configs) throws IOException {
		save(configs, false);
	}

	@Override
	public ModuleLoggerConfiguration[] load() throws IOException {
		HttpURLConnection conn = null;
		ModuleConfigPostData data = new ModuleConfigPostData(LOAD_COMMAND);
		try {
			conn = getConnection(true);
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(conn
					.getOutputStream()));
			out.writeObject(data);
			out.flush();
			out.close();

			ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(conn
					.getInputStream()));
			try {
				// The reply must deserialize as a ModuleConfigPostData, and a class missing
				// locally is turned into an IOException carrying only its message.
				data = (ModuleConfigPostData) input.readObject();
			} catch (ClassNotFoundException e) {

				throw new IOException(e.getMessage());
			}
			input.close();
		} finally {
			try {
				conn.getOutputStream().close();
				conn.getInputStream().close();
			} catch (Exception e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		// A null reply, or one without configs, becomes an empty array so callers never receive
		// null.
		if (data == null || data.getConfigs() == null)
			return new ModuleLoggerConfiguration[0];
		return data.getConfigs();
	}

	public HttpURLConnection getConnection(boolean doInput) throws IOException {
		// openConnection does not connect yet; the request is sent when getOutputStream is first
		// called. doOutput is always true because every request carries a serialized body.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(doInput);
		conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
		conn.setRequestMethod("POST");
		return conn;
	}
}

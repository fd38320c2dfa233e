/*
 * Carries one exchange between the configuration client and servlet as a serialized object: a
 * command string such as the load or save command, plus the configurations, which stay null under
 * the one-argument constructor.
 */
package nc.vo.logging.config;

import java.io.Serializable;

import nc.vo.logging.ModuleLoggerConfiguration;

/**
 * What the configuration client and servlet exchange: a command and the module configurations.
 */
public class ModuleConfigPostData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only at construction; only the configurations can be replaced later.
	 */
	private String parameter;

	private ModuleLoggerConfiguration[] configs;

	public ModuleConfigPostData(String parameter) {
		this(parameter, null);
	}

	public ModuleConfigPostData(String parameter, ModuleLoggerConfiguration[] configs) {
		this.parameter = parameter;
		this.configs = configs;
	}

	public String getParameter() {
		return parameter;
	}

	public ModuleLoggerConfiguration[] getConfigs() {
		return configs;
	}

	public void setConfigs(ModuleLoggerConfiguration[] configs) {
		this.configs = configs;
	}
}

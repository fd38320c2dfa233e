/*
 * Reads and writes the module log configurations as XML in the server home and keeps them in a
 * sorted, thread-safe map keyed by module name. loadConfig parses the file through
 * loadModuleLoggerConfigurations and puts each result into the map. saveConfig writes the map's
 * current contents back, so a change made through getConfigurationMap reaches the file only after
 * saveConfig. The file path is worked out from the runtime home on every call, so the home must be
 * set before either method is used. Read and write failures are logged through Logger, not thrown.
 */
package nc.bs.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nc.bs.framework.common.RuntimeEnv;
import nc.vo.logging.ModuleLoggerConfiguration;
import nc.vo.logging.RollingStrategy;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the module configurations in the home's module configuration file, one element a module:
 * &lt;module name file level pattern&gt; holding &lt;strategy type maxSize maxIndex/&gt;.
 */
public class FileLoggerConfigManager implements LoggerConfigManager {

	private static final String CONFIG_FILE = "/ierp/bin/logconfig.xml";

	private static final String MODULE = "module";

	private static final String STRATEGY = "strategy";

	private static final String TYPE = "type";

	/**
	 * Sorted by module name, so getModuleLoggerConfigurations and saveConfig list modules in name
	 * order.
	 */
	private final Map<String, ModuleLoggerConfiguration> configs = new ConcurrentSkipListMap<String, ModuleLoggerConfiguration>();

	public String getAbsoluteFileName() {
		// Appends the fixed relative path to the home string: a home of /opt/nchome gives
		// /opt/nchome/ierp/bin/logconfig.xml.
		return new File(RuntimeEnv.getInstance().getNCHome() + CONFIG_FILE).getAbsolutePath();
	}

	public ModuleLoggerConfiguration[] getModuleLoggerConfigurations() {
		return configs.values().toArray(new ModuleLoggerConfiguration[0]);
	}

	public ModuleLoggerConfiguration getModuleLoggerConfiguration(String moduleName) {
		return configs.get(moduleName);
	}

	public Map<String, ModuleLoggerConfiguration> getConfigurationMap() {
		// Returns the map itself, not a copy, so a caller's puts and removes change what this
		// manager returns and saves.
		return configs;
	}

	public void clearConfigs() {
		configs.clear();
	}

	public void loadConfig() {
		// Merges rather than replaces: a module already in the map but absent from the file stays,
		// so call clearConfigs first for an exact reload.
		for (ModuleLoggerConfiguration config : loadModuleLoggerConfigurations())
			configs.put(config.getModuleName(), config);
	}

	/**
	 * Parses the file. A missing file gives no configurations.
	 */
	public List<ModuleLoggerConfiguration> loadModuleLoggerConfigurations() {
		List<ModuleLoggerConfiguration> list = new ArrayList<ModuleLoggerConfiguration>();
		File file = new File(getAbsoluteFileName());
		// A missing file gives an empty list, so loadConfig then leaves the map unchanged.
		if (!file.exists())
			return list;
		try {
			// Every module element in the document is read, whatever its parent.
			NodeList modules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName(MODULE);
			for (int i = 0; i < modules.getLength(); i++) {
				Element module = (Element) modules.item(i);
				ModuleLoggerConfiguration config = new ModuleLoggerConfiguration();
				// getAttribute returns an empty string for a missing attribute, so absent values
				// arrive as empty strings, not null.
				config.setModuleName(module.getAttribute("name"));
				config.setLogFile(module.getAttribute("file"));
				config.setLogLevel(module.getAttribute("level"));
				config.setLogPattern(module.getAttribute("pattern"));

				RollingStrategy strategy = new RollingStrategy();
				// Only the first strategy element inside the module is read.
				NamedNodeMap attributes = module.getElementsByTagName(STRATEGY).item(0).getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Node attribute = attributes.item(j);
					// type becomes the strategy's int type; any other attribute, such as
					// maxSize=5MB, is kept as a string pair.
					if (TYPE.equals(attribute.getNodeName()))
						strategy.setType(Integer.parseInt(attribute.getNodeValue()));
					else
						strategy.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
				}
				config.setStrategy(strategy);
				list.add(config);
			}
		} catch (Exception e) {
			// The modules parsed before the failure are still returned.
			Logger.error("cannot read " + file, e);
		}
		return list;
	}

	public void saveConfig() {
		try (OutputStream out = new FileOutputStream(getAbsoluteFileName())) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) doc.appendChild(doc.createElement("modules"));
			// Each module is written under a single modules root.
			for (ModuleLoggerConfiguration config : configs.values()) {
				Element module = (Element) root.appendChild(doc.createElement(MODULE));
				module.setAttribute("name", config.getModuleName());
				module.setAttribute("file", config.getLogFile());
				module.setAttribute("level", config.getLogLevel());
				module.setAttribute("pattern", config.getLogPattern());
				Element strategy = (Element) module.appendChild(doc.createElement(STRATEGY));
				// type is written apart from the attribute map, matching the reader, which sends
				// it to setType.
				strategy.setAttribute(TYPE, String.valueOf(config.getStrategy().getType()));
				for (Map.Entry<String, String> attribute : config.getStrategy().getAttributes().entrySet())
					strategy.setAttribute(attribute.getKey(), attribute.getValue());
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT lays out one element per line, which keeps the file readable for hand
			// editing.
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			Logger.error("cannot write " + getAbsoluteFileName(), e);
		}
	}
}

/*
 * Serves remote logging configuration requests. doPost reads a serialized ModuleConfigPostData
 * whose parameter selects merge, save or saveAll, applies it through the logger plugin, and
 * answers with this server's current module configurations serialized back. Deserialization
 * resolves only classes that pass isAcceptedClass. For saveAll it also reads cluster members from
 * prop.xml under the server location and forwards the posted configs to each non-local member over
 * HTTP, logging per-server failures.
 */
package nc.bs.logging.config;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import nc.bs.logging.Logger;
import nc.bs.logging.LoggerConfigManager;
import nc.bs.logging.LoggerPluginProvider;
import nc.ui.logging.config.HttpModuleConfigPersister;
import nc.vo.logging.ModuleLoggerConfiguration;
import nc.vo.logging.config.ModuleConfigPostData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoggingConfigServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    public static final String LOAD_COMMAND = "merge";
    public static final String SAVE_COMMAND = "save";
    public static final String SAVE_ALL_COMMAND = "saveAll";
    public static final String PROP_FILE = "/ierp/bin/prop.xml";

    @Override
    public void init() throws ServletException {
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Overrides class resolution so only java.lang, java.util and nc.vo.logging classes and
        // primitive arrays can be built from the request stream; any other class raises
        // InvalidClassException before it is loaded.
        ObjectInputStream input = new ObjectInputStream(request.getInputStream()) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isAcceptedClass(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "class not accepted");
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                for (String name : interfaces) {
                    if (!isAcceptedClass(name))
                        throw new InvalidClassException(name, "class not accepted");
                }
                return super.resolveProxyClass(interfaces);
            }
        };
        ModuleConfigPostData data = null;

        try {
            data = (ModuleConfigPostData) input.readObject();
        } catch (ClassNotFoundException e) {
            throw new ServletException(e);
        }
        // merge loads the stored configuration only when the manager holds none, then replies with
        // whatever is in memory.
        if (LOAD_COMMAND.equals(data.getParameter())) {
            LoggerConfigManager configManager = LoggerPluginProvider.getLoggerConfigManager();
            if (configManager.getModuleLoggerConfigurations().length == 0)
                configManager.loadConfig();
            doResponse(data, response);
        } else if (SAVE_ALL_COMMAND.equals(data.getParameter())) {
            // With null configs nothing is saved or written back, but saveAll still runs the
            // cluster forwarding below.
            if (data.getConfigs() != null) {
                save(data);

                doResponse(data, response);
            }

            // Runs after doResponse has written and closed the reply, so the client already has
            // its answer while peers are contacted.
            saveOtherServers(data);
        } else if (SAVE_COMMAND.equals(data.getParameter())) {
            if (data.getConfigs() != null) {
                save(data);

                doResponse(data, response);
            }
        } else {
            throw new ServletException("unsupported operation");
        }
    }

    /**
     * Clears the manager's configurations, applies each posted module configuration through the
     * plugin, then persists. The clear comes first so the persisted set is built from the posted
     * array.
     */
    private void save(ModuleConfigPostData data) {

        LoggerConfigManager configManager = LoggerPluginProvider.getLoggerConfigManager();
        configManager.clearConfigs();

        for (int i = 0; i < data.getConfigs().length; i++) {
            ModuleLoggerConfiguration config = data.getConfigs()[i];
            LoggerPluginProvider.getInstance().config(config);
        }

        configManager.saveConfig();
    }

    /**
     * Sends to each address:port from getClusterAddrs at the fixed servlet path; a failure on one
     * server is logged and the loop moves on to the rest.
     */
    private void saveOtherServers(ModuleConfigPostData data) {
        Map<String, String> addrs = getClusterAddrs();
        if (addrs.size() == 0)
            return;

        for (Iterator<Map.Entry<String, String>> it = addrs.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> addr = it.next();
            try {
                new HttpModuleConfigPersister(new URL("http://" + addr.getKey() + ":" + addr.getValue()
                    + "/service/~uap/nc.bs.logging.config.LoggingConfigServlet")).save(data.getConfigs());
            } catch (Throwable e) {
                Logger.error("saving the log configuration on " + addr.getKey() + ":" + addr.getValue() + " failed", e);
            }
        }
    }

    /**
     * Parses prop.xml, takes the first cluster element, and for each direct mgr or peer child
     * reads address and port from its first http child. Blank or local addresses are skipped, and
     * a repeated address keeps the last port seen. A missing file yields an empty map; a parse
     * failure is logged and returns what was gathered so far.
     */
    public Map<String, String> getClusterAddrs() {
        String resourcePath = getNCHome() + PROP_FILE;
        if (!new File(resourcePath).exists())
            return new HashMap<String, String>(0);

        Map<String, String> ips = new HashMap<String, String>();
        Document doc = null;
        DocumentBuilderFactory dbf;
        try {
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            dbf.setNamespaceAware(true);

            doc = dbf.newDocumentBuilder().parse(resourcePath);

            Element docEle = doc.getDocumentElement();

            Element clusterElement = (Element) docEle.getElementsByTagName("cluster").item(0);
            if (clusterElement != null) {
                Iterator<Element> iter = getElementsByTagNames(clusterElement, new String[]{"mgr", "peer"});
                if (iter != null) {
                    while (iter.hasNext()) {
                        Element serverEle = iter.next();

                        Iterator<Element> protocolIter = getElementsByTagNames(serverEle, new String[]{"http"});
                        if (protocolIter != null && protocolIter.hasNext()) {
                            Element protocolEle = protocolIter.next();
                            String addr = getChildNodeValueOf(protocolEle, "address");
                            String port = getChildNodeValueOf(protocolEle, "port");
                            if (addr == null || addr.trim().equals("") || isLocalHost(addr))
                                continue;

                            ips.put(addr, port);
                        }
                    }

                    return ips;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return ips;
    }

    public static boolean isLocalHost(String host) {
        if (host.equals("localhost") || host.equals("127.0.0.1")) {
            return true;
        }

        try {
            String hostName = InetAddress.getLocalHost().getHostName();
            String hostCanonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
            String localAddr = InetAddress.getLocalHost().getHostAddress();
            if (host.equals(hostName) || host.equals(hostCanonicalHostName) || host.equals(localAddr)) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    private String getNCHome() {
        return System.getProperty("nc.server.location");
    }

    private static boolean isAcceptedClass(String name) {
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("["))
                n = n.substring(1);
            if (n.length() == 1)
                return true;
            if (n.startsWith("L") && n.endsWith(";"))
                n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("nc.vo.logging.");
    }

    /**
     * Collects only direct element children whose tag is in tags, not deeper descendants; null
     * input gives an empty iterator rather than null.
     */
    private static Iterator<Element> getElementsByTagNames(Element element, String[] tags) {
        List<Element> children = new ArrayList<Element>();

        if (element == null || tags == null)
            return children.iterator();

        List<String> tagList = Arrays.asList(tags);

        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE && tagList.contains(((Element) child).getTagName()))
                children.add((Element) child);
        }

        return children.iterator();
    }

    /**
     * Returns the trimmed text of the first direct child element named tagName that has a child
     * node, or null if none does.
     */
    private static String getChildNodeValueOf(Node node, String tagName) {

        for (Node temp = node.getFirstChild(); temp != null; temp = temp.getNextSibling()) {

            if (temp.getNodeType() == Node.ELEMENT_NODE && tagName.equals(temp.getNodeName())) {

                ((Element) temp).normalize();

                // The element was normalized just above, which merges adjacent text nodes, so its
                // first child holds the whole value.
                Node cn = temp.getFirstChild();
                if (cn != null)
                    return cn.getNodeValue().trim();
            }
        }

        return null;
    }

    /**
     * Replaces the request object's configs with the manager's current ones and echoes the whole
     * object back, so the client also gets its own parameter back. Write errors are logged, not
     * thrown.
     */
    private void doResponse(ModuleConfigPostData data, HttpServletResponse response) throws IOException {
        LoggerConfigManager configManager = LoggerPluginProvider.getLoggerConfigManager();
        ModuleLoggerConfiguration[] configs = configManager.getModuleLoggerConfigurations();

        response.setContentType("application/x-java-serialized-object");
        data.setConfigs(configs);

        ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
        try {
            out.writeObject(data);
            out.flush();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
    }
}

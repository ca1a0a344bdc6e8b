package com.sylelin.framework.web.request;

import com.sylelin.framework.Action;
import com.sylelin.framework.util.DebugLog;
import com.sylelin.framework.util.XmlLoader;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the screen definitions of /conf/xml/screendefinitions.xml and tells which template shows
 * a screen.
 */
public class ScreenManager implements Serializable {

    private ScreenFlowData screenFlowData;
    private String defaultTemplate;

    public void init(ServletContext ctx) {
        String url = null;
        try {
            url = ctx.getResource("/conf/xml/screendefinitions.xml").toString();
        } catch (MalformedURLException e) {
            DebugLog.printLineDebug("ScreenManager: malformed URL exception: " + e);
        }
        Element root = XmlLoader.parseFromUrl(url);
        HashMap screens = new HashMap();
        HashMap templates = new HashMap();
        NodeList screenNodes = root.getElementsByTagName("screen");
        for (int i = 0; i < screenNodes.getLength(); i++) {
            Element screen = (Element) screenNodes.item(i);
            String name = screen.getAttribute("name");
            HashMap parameters = new HashMap();
            // Parameters are found at any depth below the screen. A later parameter with the same
            // name replaces the earlier one.
            NodeList parameterNodes = screen.getElementsByTagName("parameter");
            for (int j = 0; j < parameterNodes.getLength(); j++) {
                Element parameter = (Element) parameterNodes.item(j);
                String key = parameter.getAttribute("name");
                parameters.put(key, new Parameter(key, parameter.getAttribute("value")));
            }
            // Screen names are the keys: a later screen with the same name replaces the earlier
            // one and its template.
            screens.put(name, new Screen(name, parameters));
            // A missing template attribute is stored as "", which getScreenPath treats like an
            // unknown name.
            templates.put(name, screen.getAttribute("template"));
        }
        // Empty when the root has no default-template attribute.
        defaultTemplate = root.getAttribute("default-template");
        screenFlowData = new ScreenFlowData(screens, null, root.getAttribute("default-locale"), templates);
    }

    /**
     * Makes the screen of the request's action the current one: its name goes to the session
     * ("TEMPLATE") and the request ("current-screen"), the Screen itself to the request ("screen").
     */
    public void prepareScreen(HttpServletRequest request) {
        // Precondition: the request attribute "action" must already hold an Action; otherwise this
        // line throws.
        String screenName = ((Action) request.getAttribute("action")).getScreen();
        request.getSession().setAttribute("TEMPLATE", screenName);
        request.setAttribute("current-screen", screenName);
        // An unknown screen name sets null, which the servlet API treats as removing "screen".
        request.setAttribute("screen", screenFlowData.getScreenDefinitionMappings().get(screenName));
    }

    /**
     * The template path of the screen, or the default template for a null or unknown name.
     */
    public String getScreenPath(String screenName) {
        String path = (String) screenFlowData.getTemplates().get(screenName);
        return (path == null || "".equals(path)) ? defaultTemplate : path;
    }
}

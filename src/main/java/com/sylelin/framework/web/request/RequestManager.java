/*
 * Maps the "actionID" request parameter to an Action from the user's profile and builds the
 * RequestHandler named by that Action. init must run first: it takes the profile from the session
 * attribute "profile", or loads it from /conf/xml/login.xml through ProfileLoader, and keeps its
 * modules, functions and actions. prepare then records the request and response and puts the
 * resolved Action into the request. getHandler initializes each handler with that recorded pair.
 * An unknown action becomes a RELOGIN action, unless the session is marked as logged in, in which
 * case a WrappedException is thrown.
 */
package com.sylelin.framework.web.request;

import com.sylelin.framework.Action;
import com.sylelin.framework.DefaultHandler;
import com.sylelin.framework.RequestHandler;
import com.sylelin.assets.exception.WrappedException;
import com.sylelin.framework.util.DebugLog;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**

 * \u8be5\u7c7b\u5b9e\u73b0\u4e86HTTP\u8bf7\u6c42\u7684\u6620\u5c04\uff0c\u5176\u4e2dAction\u662f\u4ece\u4e0a\u6587\u7684Action\u6620\u5c04

 */

public class RequestManager implements Serializable {

    /**
     * Map read once in init under the keys "modules", "functions" and "actions".
     */
    private HashMap profile;
    private Collection modules;
    private Collection functions;
    /**
     * Maps an actionID to its Action; getAction and getHandler look up every request here.
     */
    private HashMap actions;
    private ServletContext servletContext;
    private HttpSession session;
    /**
     * Set only by prepare and passed to every handler that getHandler builds, so these stay null
     * until prepare has run.
     */
    private HttpServletRequest request;
    private HttpServletResponse response;

    public RequestManager() {
        super();
    }

    /**

     * <p>
     * <code>init</code>\u65b9\u6cd5\u4ece\u7cfb\u7edf\u7ea7\u522b\u5f97\u5230servlet\u914d\u7f6eurl\uff0c

     * \u5e76\u8bfb\u53d6\u6743\u9650\u6570\u636e(modules,functions,Map[action.actionID,Action])</p>

     * 

     */

    public void init(ServletContext ctx, HttpSession session) {
        servletContext = ctx;
        this.session = session;
        String profilePath = null;
        try {
            profilePath = servletContext.getResource("/conf/xml/login.xml").toString();
        } catch (MalformedURLException e) {
            // The error is only logged and profilePath stays null. That null is what ProfileLoader
            // receives when the session holds no profile.
            DebugLog.printLineDebug("RequestManager: initializing RequestManager malformed URL exception: " + e);
        }
        // A profile already in the session wins over the file. It is removed from the session
        // below, so a later init on the same session loads from the file.
        profile = (HashMap) session.getAttribute("profile");
        if (profile == null) {
            profile = ProfileLoader.loadProfile(profilePath);
        }
        modules = (Collection) profile.get("modules");
        functions = (Collection) profile.get("functions");
        actions = (HashMap) profile.get("actions");
        session.removeAttribute("profile");
    }

    /**

     * <p>
     * Call this method before using functionality of this class for each

     * request coming from user.

     * 

     * \u8bf7\u6c42\u7684\u9884\u5904\u7406\uff0c\u4f7f\u7528\u8bf7\u6c42\u7684\u6620\u5c04\u3002

     */

    public void prepare(HttpServletRequest request, HttpServletResponse response) {
        // getAction runs before the fields are assigned. If the lookup throws, the previous
        // request and response stay recorded.
        request.setAttribute("action", getAction(request));
        this.request = request;
        this.response = response;
    }

    /**

     * <p>
     * Retrieves Action corresponding to an actionID.

     * 

     */

    public Action getAction(ServletRequest request) {
        // A request without the parameter passes null. This normally finds no entry and falls to
        // the RELOGIN or error branch.
        String actionID = request.getParameter("actionID");
        return getAction(actionID);
    }

    /**

     * <p>
     * Retrieves Action corresponding to an actionID.

     * 

     */

    public Action getAction(String actionID) {
        Action action = (Action) actions.get(actionID);
        if (action == null) {
            // equalsIgnoreCase on a missing attribute gives false. For example, an unknown
            // actionID with CHECK_LOGIN "logged_in" throws, while the same actionID with no
            // CHECK_LOGIN gets RELOGIN.
            if ("LOGGED_IN".equalsIgnoreCase((String) session.getAttribute("CHECK_LOGIN"))) {
                throw new WrappedException("Sorry! You have no rights to access the action: " + actionID + "!.");
            }
            // The fallback Action is built fresh on each miss and is never added to actions.
            action = new Action("RELOGIN", null, "RELOGIN", "5", "RELOGIN", null, null);
        }
        return action;
    }

    /**

     * <p>
     * Retrieves the Modules with which the specified user can interact.

     * 

     */

    public Collection getModules() {
        // Returns the collection taken from the profile itself, not a copy.
        return modules;
    }

    /**

     * <p>
     * Retrieves the appropriate handler for the Action that is contained in a

     * servlet request.

     * 

     */

    public RequestHandler getHandler(ServletRequest request) {
        String actionID = request.getParameter("actionID");
        return getHandler(actionID);
    }

    /**

     * <p>
     * Retrieves the appropriate handler for the Action that is corresponding to

     * the actionID.

     * 

     */

    public RequestHandler getHandler(String actionID) {
        RequestHandler handler = null;
        // A forbidden action throws here, so no handler is built for it.
        Action action = getAction(actionID);
        String handlerClassName = action.getRequestHandler();
        if (handlerClassName != null && !"".equals(handlerClassName)) {
            try {
                DebugLog.printLineDebug("RequestManager: loading handler " + handlerClassName);
                // The class is loaded with this class's loader and built with its no-argument
                // constructor. Any failure, such as a missing class, a wrong type or no usable
                // constructor, is only logged and leaves handler null.
                handler = (RequestHandler) getClass().getClassLoader().loadClass(handlerClassName).newInstance();
            } catch (Exception e) {
                DebugLog.printLineDebug("RequestManager caught loading handler: " + e);
            }
        }
        // Both a blank class name and a failed load end in DefaultHandler. The handler is then
        // initialized with the request and response from the last prepare call, not with the
        // request passed to getHandler(ServletRequest).
        if (handler == null) {
            // default handler\u6b64\u4e3aDefaultHandler\uff0c\u800c\u975eDefaultRequestHandler
            handler = createDefaultHandler();
        }
        // initialize the handler
        handler.init(servletContext, request, response);
        return handler;
    }

    /**

     * <p>
     * Instantiates the default RequestHandler.

     */

    private RequestHandler createDefaultHandler() {
        return new DefaultHandler();
    }
}

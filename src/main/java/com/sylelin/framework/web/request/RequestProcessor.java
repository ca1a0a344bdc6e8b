/*
 * Runs one request through the framework. It takes the session's RequestManager and
 * BusinessDelegate, and the handler turns the request into a RowEntry query. The delegate runs
 * that query remotely, and the handler post-processes the results. Each result entry is then
 * copied into a request attribute. The session must already hold a RequestManager under
 * "request-manager", prepared for this request.
 */
package com.sylelin.framework.web.request;

import com.sylelin.assets.exception.WrappedException;
import com.sylelin.framework.util.DebugLog;
import com.sylelin.framework.RequestHandler;
import com.sylelin.framework.RowEntry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**

 * \u8be5\u7c7b\u4e3a\u8bf7\u6c42\u7684\u5904\u7406\u8005

 */

public class RequestProcessor implements Serializable {
    private ServletContext servletContext;
    /**
     * Reassigned on every process call; the copy stored in the session under "biz" is the one
     * reused across requests.
     */
    private BusinessDelegate delegate;

    public RequestProcessor() {
        super();
    }

    public void init(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public void process(HttpServletRequest request) throws WrappedException {
        RequestManager requestManager = (RequestManager) request.getSession().getAttribute("request-manager");
        DebugLog.printLineDebug("++++++++++action: " + request.getAttribute("action"));
        // \u53d6\u5f97\u4e1a\u52a1\u4ee3\u7406
        delegate = (BusinessDelegate) request.getSession().getAttribute("biz");
        // The first request of a session creates the delegate and stores it, so later requests
        // reuse it.
        if (delegate == null) {
            // \u521b\u5efa\u76f8\u5e94\u7684\u4e1a\u52a1\u4ee3\u7406
            delegate = new BusinessDelegate();
            request.getSession().setAttribute("biz", delegate);
        }
        // \u8bf7\u6c42\u5904\u7406
        RequestHandler handler = requestManager.getHandler(request);
        RowEntry queryRequest = handler.process(request);
        HashMap results = new HashMap();
        // A null query skips the remote call, and the handler then receives an empty map.
        if (queryRequest != null) {
            DebugLog.printLineDebug(">>>>>>>>>>>>>>request data is:\n" + queryRequest.getRecord() + "\nend of request data" + "<<<<<<<<<<<<<<<<<");
            // \u6267\u884cQueryRequest
            results = delegate.execute(queryRequest);
        }
        results = handler.execute(results);
        // The handler may replace or drop the results; null is treated as no results.
        if (results == null) {
            results = new HashMap();
        }
        DebugLog.printLineDebug(">>>>>>>>>>>>>>result set is:\n" + results + "\nend of result set" + "<<<<<<<<<<<<<<<<<");
        // \u8bbe\u7f6eResult Set
        Iterator keys = results.keySet().iterator();
        while (keys.hasNext()) {
            // Keys are cast to String and become request attribute names, so a result key "rows"
            // is read as request.getAttribute("rows").
            String key = (String) keys.next();
            request.setAttribute(key, results.get(key));
        }
    }
}

/*
 * Binds the report engine base to a servlet request, response and context, so that reports,
 * property files and parameters come through the web application. The constructors cache the
 * servlet objects and decide once, through noRealPath, whether files are read from disk or as
 * context resources; setRootPath and bind use that choice. The constructors read MREngine.prop and
 * then try to register the engine as a request attribute. Parameter lookups try the base class
 * first and then the request. The static streamOut handles a later request in one of three ways: a
 * refresh script, a GETPICTURE fetch wrapped in a textarea, or an export, reading only files in
 * the web root or URLs on the request's own server.
 */
package com.sylelin.dataset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class ReportEngine extends EngineBase {
    private ServletContext servletContext;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;

    /**
     * Runs the full servlet setup first and then re-roots the engine at startUp, which can also
     * read MREngine.prop from under that root.
     */
    public ReportEngine(PageContext page, String startUp) throws Exception {
        this(page);
        setRootPath(startUp);
    }

    public ReportEngine(PageContext page) throws Exception {
        this(page.getRequest(), page.getResponse(), page.getServletContext());
    }

    /**
     * The casts mean a non-HTTP request or response fails here with ClassCastException;
     * getSession(true) creates a session when none exists, so session is set before sessionId is
     * read.
     */
    public ReportEngine(ServletRequest request, ServletResponse response, ServletContext context) throws Exception {
        this.request = (HttpServletRequest) request;
        this.response = (HttpServletResponse) response;
        servletContext = context;
        this.session = ((HttpServletRequest) request).getSession(true);
        // getRealPath returns null when the application has no real directory on disk, such as
        // when it is served from an archive; then every read below goes through resource streams
        // instead of files.
        noRealPath = context.getRealPath("/") == null;
        if (!noRealPath) {
            setRealRootPath(context.getRealPath("/"));
            try {
                // A missing property file is ignored, but other I/O errors from initProp propagate
                // out of the constructor.
                this.initProp(new FileInputStream(context.getRealPath("/WEB-INF/MREngine.prop")));
            } catch (FileNotFoundException e) {
            }
        } else {
            InputStream ins = servletContext.getResourceAsStream("/WEB-INF/MREngine.prop");
            if (ins != null) {
                this.initProp(ins);
            }
        }
        this.remoteAddr = this.request.getRemoteAddr();
        this.sessionId = this.session.getId();
        try {
            // The reflective lookup throws when the request class has no setAttribute, and the
            // catch below turns that into a warning, so neither the engine attribute nor the
            // postback text is set.
            request.getClass().getMethod("setAttribute", new Class[]{String.class, Object.class});
            this.request.setAttribute("MR_ENGINE_OBJECT", this);
            String tmp = this.request.getParameter("MR_TEXTAREA_INTERNAL_POSTBACK");
            // Postback text that is null, empty or only whitespace is ignored.
            if ((tmp != null) && (!"".equals(tmp.trim()))) {
                setPostBackStr(tmp);
            }
        } catch (Exception e) {
            Logger.warn("Current Request Object has not setAttribute method, please using createViewer() instead of taglib!");
        }
    }

    @Override
	public void setRootPath(String relativePath) {
        super.setRootPath(relativePath);
        try {
            if (this.request != null) {
                // The context path is the URI before the servlet path, e.g. URI /app/rpt/view.jsp
                // with servlet path /rpt/view.jsp gives /app; if the servlet path is absent,
                // substring throws and the generic catch below logs it.
                this.setContextPath(request.getRequestURI().substring(0,request.getRequestURI().indexOf(this.request.getServletPath())));
            }
            if (!noRealPath) {
                setRealRootPath(servletContext.getRealPath(virtualPath));
                // Properties under the new root are read only while ServerConfig.initialized is
                // false.
                if (!ServerConfig.initialized) {
                    this.initProp(new FileInputStream(realRootPath + "MREngine.prop"));
                }

            } else {
                if (!ServerConfig.initialized) {
                    this.initProp(servletContext.getResourceAsStream(virtualPath + "MREngine.prop"));
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.info(Messages.rootPathErrorPrefix + ex + Messages.rootPathErrorSuffix);
        } catch (Exception e) {
            Logger.error(Messages.rootPathErrorPrefix, e);
        }
    }

    @Override
	public byte[] bind(String reportPath, String mode) {
        // A null mode reads the report as a context resource and appends ".mrf" when it is absent,
        // e.g. "sales" becomes virtualPath + "sales.mrf".
        if (mode == null) {
            try {
                servletContext.getClass().getMethod("getResourceAsStream", String.class);
                if (!reportPath.endsWith(".mrf")) {
                    reportPath = reportPath + ".mrf";
                }
                Logger.info("Fetching stream: " + virtualPath + reportPath);
                InputStream fin = servletContext.getResourceAsStream(virtualPath + reportPath);
                Logger.info("Stream Fetched: " + fin);
                return loadStreamBytes(reportPath, fin);
            } catch (Exception exception) {
                Logger.info("Fetch stream failed. Use virtual path: " + reportPath);
                return super.bind(reportPath, null);
            }
        } else {
            Logger.info("Binding: " + reportPath + "-" + mode);
            return super.bind(reportPath, mode);
        }
    }

    public String createViewer() {
        // A viewerType of 0 selects the default viewer, and every other value selects the
        // alternative one.
        if (this.viewerType == 0) {
            return this.createDefaultViewer();
        } else {
            return this.createOtherViewer();
        }
    }

    /** Whether the file lies inside the web root; GETPICTURE and the export read no file elsewhere. */
    private static boolean insideWebRoot(ServletContext context, File file) throws IOException {
        // With no real root the result is false, so no file passes; appending the separator keeps
        // a sibling such as /srv/web2/x from matching the root /srv/web.
        String root = context.getRealPath("/");
        return root != null && file.getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator);
    }

    /** The path on the request's own server: the address and port the request came in on. */
    private static URL ownServer(ServletRequest request, String path) throws IOException {
        // Uses the local address and port the connection arrived on, not the Host header, so the
        // host part is an interface address such as 127.0.0.1.
        return new URL(request.getScheme(), request.getLocalAddr(), request.getLocalPort(), path);
    }

    /** Whether the URL names the request's own server; GETPICTURE and the export fetch from no other. */
    private static boolean onOwnServer(ServletRequest request, URL url) throws IOException {
        URL own = ownServer(request, "/");
        return own.getProtocol().equals(url.getProtocol()) && own.getAuthority().equals(url.getAuthority());
    }

    /**
     * sourceType is compared case-insensitively. An unknown type, a file outside the root, or a
     * URL that is neither absolute nor slash-led gives "Bad path or URI.", and exceptions come
     * back as escaped text instead of being thrown.
     */
    private static String fetchPostBackResult(ServletRequest request, ServletContext context, String sourceType, String source) {
        try {
            byte[] stream = null;
            if ("FILE".equals(sourceType.toUpperCase())) {
                File file = new File(source).getCanonicalFile();
                if (insideWebRoot(context, file)) {
                    BufferedInputStream fs = new BufferedInputStream(new FileInputStream(file));
                    stream = StreamUtils.readStream(fs);
                    fs.close();
                }
            } else if ("URL".equals(sourceType.toUpperCase())) {
                URL url = null;
                if (source.indexOf("://") != -1) {
                    url = new URL(source);
                } else if (source.startsWith("/")) {
                    url = ownServer(request, source);
                }
                if (url != null && onOwnServer(request, url)) {
                    stream = StreamUtils.readStream(url.openStream());
                }
            }
            if (stream != null) {
                String result = DataRecord2.streamToString(stream);
                // The content is escaped so that markup inside it cannot end the textarea early.
                return "<TEXTAREA id=\"MR_POSTBACK_INTERNAL_RESULT\" name=\"MR_POSTBACK_INTERNAL_RESULT\">" + DataRecord2.escapeXml(result) + "</TEXTAREA>";
            } else {
                return "Bad path or URI.";
            }
        } catch (Exception ex) {
            return DataRecord2.escapeXml(ex.toString());
        }
    }

    public static void streamOut(ServletRequest request, ServletResponse response, ServletContext context) throws IOException {
        // DO_REFRESH=true answers only with a script that reloads the parent page and skips
        // everything else.
        if ("true".equals(request.getParameter("DO_REFRESH"))) {
            response.getOutputStream().print("<script language=javascript>parent.location.reload();</script>");
            return;
        }

        HttpServletResponse rep = (HttpServletResponse) response;
        // Check if postback result request
        String cmd = request.getParameter("CMD");
        // CMD is matched case-insensitively; a GETPICTURE request with a blank SourceType or
        // Source writes nothing and returns.
        if ("GETPICTURE".equals(cmd == null ? "" : cmd.toUpperCase())) {
            String sourceType = request.getParameter("SourceType");
            String source = request.getParameter("Source");
            if ((sourceType != null) && (source != null)
                    && !"".equals(sourceType.trim()) && !"".equals(source.trim())) {
                response.getOutputStream().print(fetchPostBackResult(request, context, sourceType, source));
            }
            return;
        }

        String fileUrl = request.getParameter("EXPORT_URI");
        String pStr = request.getParameter("INDEX_STR");
        String vStr = request.getParameter("VARIABLE_STR");
        String format = request.getParameter("EXPORT_TYPE");
        String all = request.getParameter("ALL_PAGES");
        String exportFile = request.getParameter("EXPORT_FILE");
        // as for GETPICTURE: only a snapshot inside the web root or of the request's own server
        if (fileUrl.indexOf("://") != -1
                ? !onOwnServer(request, new URL(fileUrl))
                : !insideWebRoot(context, new File(fileUrl))) {
            throw new FileNotFoundException(fileUrl);
        }
        byte[] bs = EngineBase.streamOut(fileUrl, exportFile, format, pStr, vStr, all);
        // A null format becomes empty; "HTM" is written as text decoded with the platform default
        // charset, and any other format becomes a download.
        format = format == null ? "" : format.toUpperCase();
        if ("HTM".equals(format)) {
            response.getOutputStream().print(new String(bs));
            return;
        } else {
            response.setContentType("application/octet-stream");
            rep.setHeader("Content-Disposition", "attachment;filename="
                    + ReportExporter.ChangeFileExt(ReportExporter.ExtractFileName(resolveFileName(exportFile)), "." + format.toLowerCase()));
            response.getOutputStream().write(bs);
        }
    }

    public static void streamOut(PageContext page) throws IOException {
        streamOut(page.getRequest(), page.getResponse(), page.getServletContext());
    }

    @Override
	protected byte[] readResource(String fileUrl) throws Exception {
        try {
            servletContext.getClass().getMethod("getResourceAsStream", String.class);
            Logger.info("Fetching stream: " + fileUrl);
            InputStream ins = servletContext.getResourceAsStream(fileUrl);
            Logger.info("Stream Fetched: " + ins);
            byte[] streamInBytes = null;
            if (ins != null) {
                streamInBytes = StreamUtils.readStream(ins);
            }
            return streamInBytes;
        } catch (Exception exception) {
            Logger.error(Messages.streamErrorPrefix + exception);
            throw exception;
        }
    }

    @Override
	public String getParameter(String paramName) {
        String str = super.getParameter(paramName);
        // The request is consulted only when the base returns the empty string, not null; both a
        // null base value and a missing request parameter end as "".
        if ("".equals(str)) {
            str = request.getParameter(paramName);
        }
        return str == null ? "" : str;
    }

    @Override
	public String[] getParameterArray(String paramName) {
        String[] arr = super.getParameterArray(paramName);
        // Falls back to the request's values when the base has none, and returns an empty array
        // rather than null.
        if (arr == null || arr.length == 0) {
            arr = request.getParameterValues(paramName);
        }
        if (arr == null) {
            arr = new String[0];
        }
        return arr;
    }

    @Override
	public String[] getParameterNames() {
        String[] result = super.getParameterNames();
        // Request parameter names are used only when the base supplies none; the two sets are
        // never merged.
        if (result == null || result.length == 0) {
            ArrayList list = new ArrayList();
            Enumeration e = request.getParameterNames();
            while (e.hasMoreElements()) {
                list.add(e.nextElement());
            }
            result = (String[]) list.toArray(new String[0]);
        }
        return result;
    }
}

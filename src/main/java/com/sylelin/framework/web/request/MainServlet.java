package com.sylelin.framework.web.request;

import com.sylelin.assets.exception.WrappedException;
import com.sylelin.framework.util.DebugLog;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Front controller: every GET and POST is processed, then dispatched to the screen path named by
 * the session attribute "TEMPLATE".
 */
public class MainServlet extends HttpServlet {
	private String processorClassName = "com.sylelin.framework.web.request.RequestProcessor";
	/**
	 * Becomes true only when this instance itself creates and stores the request processor; a
	 * failed load sets it back to false.
	 */
	private boolean initialized = false;
	

	public MainServlet() {

	}

	public void init() {
		DebugLog.printLineDebug("MainServlet: Initializing");

		// try to load the request processor explicitly,
		// so that the initialized var is set approriately...
		getRequestProcessor();

		DebugLog.printLineDebug("MainServlet: Initialization complete");

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Read before the try so the catch block still has a screen name to forward to when
		// processing fails before the second read.
		String nextScreenName =
			(String) request.getSession().getAttribute("TEMPLATE");
		try {
			// double-check the initialization, if it didn't work before
			// something is seriously wrong...
			if (!initialized) {
				// Retries the load; a processor that failed before was never put in the context,
				// so getRequestProcessor tries to create it again.
				init();
				if (!initialized) {
					throw new WrappedException(" Dog Check Error! ");
				}
			}

			processRequest(request, response);

			// Processing may change "TEMPLATE", so the screen is looked up again before
			// dispatching.
			nextScreenName =
				(String) request.getSession().getAttribute(
					"TEMPLATE");

			// include the page instead of forwarding to it when the
			// request asks for its content to be included
			if ("true".equalsIgnoreCase((String) request.getAttribute("include-page-content"))) {
				RequestDispatcher rd =
					getServletConfig().getServletContext().getRequestDispatcher(
						getScreenManager().getScreenPath(nextScreenName));
				rd.include(request, response);
			} else {
				RequestDispatcher rd =
					getServletConfig().getServletContext().getRequestDispatcher(
						getScreenManager().getScreenPath(nextScreenName));
				rd.forward(request, response);
			}

			DebugLog.printLineDebug("+++++++++++++++End of Process++++++++++++++");
		} catch (Exception e) {


	
			// The error screen is still resolved from nextScreenName; these attributes are only
			// read by the page it renders.
			request.setAttribute( "ErrorMassage", e.getMessage() );			
			request.setAttribute( "current-screen", "ERROR_PAGE" );
				System.out.println("===============" + nextScreenName);	
		
			RequestDispatcher rd =
			
			
				getServletConfig().getServletContext().getRequestDispatcher(
					getScreenManager().getScreenPath(nextScreenName));
				
					// If the response is already committed, forward throws IllegalStateException,
					// which propagates out of doGet.
					rd.forward(request, response);

			
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the request and the screen, then lets the request processor
	 * handle the request.
	 */
	private  void processRequest(
		HttpServletRequest request,
		HttpServletResponse response)
		throws WrappedException {

		// Any Throwable, Errors included, is wrapped so the caller only ever sees
		// WrappedException.
		try {
			// prepare various session/request variables
			// The session's RequestManager holds this request until its handler is made, so
			// requests of one session take their turn.
			RequestManager requestManager = getRequestManager(request.getSession());
			synchronized (requestManager) {
				requestManager.prepare(
					request,
					response);
				getScreenManager().prepareScreen(request);
				
				RequestProcessor rp = getRequestProcessor();
				rp.process( request );
			}

			getRequestManager(request.getSession());
			getScreenManager();
		} catch (Throwable t) {
			t.printStackTrace();

			throw new WrappedException(t.getMessage(), t);
		}
	}

	/** getRequestProcessor returns the RequestProcessor instance kept in the
	 * servlet context, creating it on first use.
	 *
	 * @return RequestProcessor Object
	 */
	private RequestProcessor getRequestProcessor() {
		// Now try to grab the request processor from the context
		RequestProcessor requestProcessor =
			(RequestProcessor) getServletContext().getAttribute("request-processor");

		// if we didn't find one in the context before,
		//    then we need to create/populate it.
		if (requestProcessor == null) {
			DebugLog.printLineDebug("MainServlet: initializing request processor");

			try {
				// Any failure here (class missing, wrong type, init throwing) stores nothing in
				// the context and returns null, so the next call tries again.
				requestProcessor = (RequestProcessor)Class.forName(processorClassName).newInstance();
				requestProcessor.init( getServletContext());				
				getServletContext().setAttribute(
					"request-processor",
					requestProcessor);
				initialized = true;
			} catch (Exception ex) {
				initialized = false;
				ex.printStackTrace();
			}
		}
		return requestProcessor;
	}

	/** getScreenManager returns the ScreenManager instance. It should
	 * then be used to find all the available screens and pages.
	 *
	 * @return ScreenManager Object
	 */
	private ScreenManager getScreenManager() {
		// Now try to grab the screen manager from the context
		ScreenManager screenManager =
			(ScreenManager) getServletContext().getAttribute("screen-manager");

		// if we didn't find one in the context before,
		//    then we need to create/populate it.
		if (screenManager == null) {
			DebugLog.printLineDebug("MainServlet: Loading screen definitions");

			screenManager = new ScreenManager();
			screenManager.init(getServletContext());

			// Kept in the servlet context, so one instance serves every session and request.
			getServletContext().setAttribute("screen-manager", screenManager);
		}

		return screenManager;
	}

	/** getRequestManager returns the RequestManager instance kept in the
	 * session, creating it on first use.
	 *
	 * @param session HttpSession
	 * @return RequestManager
	 */
	private RequestManager getRequestManager(HttpSession session) {
		RequestManager requestManager =
			(RequestManager) session.getAttribute("request-manager");

		if (requestManager == null) {
			DebugLog.printLineDebug("MainServlet: Loading request mappings");

			// Kept in the session and initialised with it, so each session gets its own
			// RequestManager.
			requestManager = new RequestManager();
			requestManager.init(getServletContext(), session);

			session.setAttribute("request-manager", requestManager);
		}
		return requestManager;
	}

	/** Empty synchronized method; it is not called.
	 *
	 */
	private synchronized void synchronizedNoOp() {
	}
}

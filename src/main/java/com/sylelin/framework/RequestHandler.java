package com.sylelin.framework;

import com.sylelin.assets.exception.WrappedException;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles a servlet request.
 *
 */
public interface RequestHandler extends Serializable {

	/**
	 * Sets the servlet context of the web application.
	 */
	public void setContext(ServletContext servletContext);
	
	/**
	 *  Performs initialization of a handler based on its context, request and response.
	 */
	public void init(ServletContext context, HttpServletRequest req, HttpServletResponse res);

	/**
	 * Processes a user request into an object if it can, otherwise throws a WrappedException.
	 * @param request
	 * @return A data object representing a request interpreted from the input.
	 * @throws WrappedException 
	 */
	public RowEntry process(final HttpServletRequest request) throws WrappedException;
	
	/**
	 * 
	 * @param queryDataSet
	 * @return The response data object which is reused by framework.
	 * @throws WrappedException
	 */
	public HashMap execute(final HashMap queryDataSet) throws WrappedException;
}

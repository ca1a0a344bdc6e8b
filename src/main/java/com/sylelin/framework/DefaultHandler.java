/*
 * Turns an HTTP request into a DataRecord for an action's event handler. A ServletContext must be
 * set through setContext or init before process runs. process reads the request manager from the
 * session and the action from the request, then builds the record with buildRecord. It returns a
 * RowEntry pairing the action code with that record only when the action names an event handler.
 * buildRecord reads plain or multipart parameters, and names with a dot such as "items.qty" are
 * grouped by array name into rows of DataRecords; execute hands its map back unchanged.
 */
package com.sylelin.framework;

import com.sylelin.framework.util.DebugLog;
import com.sylelin.framework.web.request.RequestManager;
import com.sylelin.assets.exception.WrappedException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DefaultHandler implements RequestHandler {
	protected DataRecord dataRecord;
	protected DataRecord spareRecord;
	protected ServletContext servletContext;
	protected HttpSession session;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected RequestManager requestManager;
	protected Action action;

	// array parameters: array name -> (column name -> values)
	private TreeMap arrayParams = new TreeMap();

	/**
	 * Must be invoked before use
	 */
	public void setContext(ServletContext sc) {

		servletContext = sc;

	}

	/**
	 * Must be invoked before use
	 */
	public void init(ServletContext servletContext,
			HttpServletRequest httprequest, HttpServletResponse httpresponse) {
		this.servletContext = servletContext;
		this.session = httprequest.getSession();
		this.request = httprequest;
		this.response = httpresponse;
	}

	/**
	 * Builds the data record from the request and, when the action has an
	 * event handler, returns it together with the action code.
	 * 
	 * @param httprequest
	 *            the current request
	 * @throws WrappedException
	 *             if no ServletContext has been set
	 * @return the RowEntry, or null if there is no event handler
	 */
	public RowEntry process(HttpServletRequest httprequest)
			throws WrappedException {

		// Guards the precondition that setContext or init has run; otherwise no record is built.
		if (servletContext == null) {
			throw new WrappedException("ServletContext is not specified.");
		}

		requestManager = (RequestManager) httprequest.getSession()
				.getAttribute("request-manager");
		action = (Action) httprequest.getAttribute("action");
		dataRecord = buildRecord(httprequest);

		// A missing action, or a null or empty event handler name, gives null instead of a
		// RowEntry. A non-numeric action code makes getCode throw here.
		if (action != null && action.getEventHandler() != null
				&& !"".equals(action.getEventHandler())) {
			// The session's UserContext, which may be null, is stored in the record so the event
			// handler can read it under that key.
			UserContext uc = (UserContext) httprequest.getSession()
					.getAttribute("UserContext");
			dataRecord.setObject("UserContext", uc);
			DebugLog.printLineDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
					+ dataRecord.getObject("UserContext") + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			return new RowEntry(action.getCode(), dataRecord);
		} else {
			return null;
		}
	}

	public HashMap execute(HashMap models) throws WrappedException {
		return models;
	}

	private DataRecord buildRecord(HttpServletRequest httprequest) {
		// Both fields are replaced on each call, so values from an earlier request never leak in;
		// the returned record is the same object as the field.
		dataRecord = new DataRecord();
		arrayParams = new TreeMap();

		Enumeration enames = null;
		String ename = null;

		if (isMultipart(httprequest)) {

			byte[] content = null;

			try {
				// Uploads are read with a size argument of 2048 * 1024 (2,097,152, i.e. 2 MB). Any
				// failure while parsing is logged and thrown on, so no partial record goes further.
				MultipartRequest mr = new MultipartRequest(httprequest, 2048 * 1024);
				Enumeration fnames = mr.getFileNames();

				// File contents are stored as bytes under their field name before the ordinary
				// form parameters are added.
				while (fnames.hasMoreElements()) {
					ename = (String) fnames.nextElement();
					content = mr.getFileBytes(ename);
					dataRecord.setBytes(ename, content);
				}

				enames = mr.getParameterNames();
				while (enames.hasMoreElements()) {
					ename = (String) enames.nextElement();
					addParameter(ename, mr);
				}
			} catch (Exception e) {
				DebugLog.printLineDebug(e.getMessage());
				e.printStackTrace();
				throw new WrappedException(e.getMessage(), e);
			}

		} else {
			enames = httprequest.getParameterNames();
			while (enames.hasMoreElements()) {
				ename = (String) enames.nextElement();
				addParameter(ename, httprequest);
			}
		}

		// Every dotted parameter is turned into rows here, once all parameters have been read.
		if (arrayParams.size() > 0) {
			String[] arraynames = (String[]) arrayParams.keySet().toArray(new String[0]);
			for (int i = 0; i < arraynames.length; i++) {
				TreeMap smap = (TreeMap) arrayParams.get(arraynames[i]);

				String[] cnames = (String[]) smap.keySet().toArray(
						new String[0]);

				// The row count comes from the alphabetically first column. For example,
				// items.a=[1,2,3] and items.b=[x] give rows {a=1,b=x}, {a=2,b=""} and {a=3,b=""}.
				// Values in a column longer than the first one are dropped.
				int clen = ((String[]) smap.get(cnames[0])).length;

				String[][] cvalues = new String[cnames.length][clen];
				for (int k = 0; k < cnames.length; k++) {
					cvalues[k] = (String[]) smap.get(cnames[k]);
				}

				DataRecord[] rows = new DataRecord[clen];

				for (int j = 0; j < clen; j++) {
					DataRecord row = new DataRecord();
					for (int k = 0; k < cnames.length; k++) {
						row.setString(cnames[k],
								j < cvalues[k].length ? cvalues[k][j] : "");
					}
					rows[j] = row;
				}

				// The rows are stored under the array name, e.g. "items".
				dataRecord.setDataRecords(arraynames[i], rows);
			}
		}

		return dataRecord;
	}

	
	/**
	 * The header is checked before getContentType. Any multipart type is cut down to
	 * "multipart/form-data" so boundary parameters don't matter, and a missing type becomes
	 * "text".
	 */
	private String getContentType(HttpServletRequest httprequest) {

		String s = httprequest.getHeader("Content-Type");
		if (s == null)
			s = httprequest.getContentType();
		if (s != null && s.toLowerCase().startsWith("multipart/form-data"))
			s = "multipart/form-data";
		if (s == null)
			s = "text";

		return s;
	}

	/**
	 * check wheather a upload file contain in HttpServletRequest
	 * 
	 * @param httprequest
	 *            the current request
	 */
	private boolean isMultipart(HttpServletRequest httprequest) {

		String s = getContentType(httprequest);
		if (s.equalsIgnoreCase("multipart/form-data"))
			return true;
		else
			return false;
	}

	private void addParameter(String ename, HttpServletRequest httprequest) {

		// An absent parameter yields null and is skipped. A single value with no dot becomes a
		// plain string; several values, or a dotted name, go to addValues.
		String[] values = replaceNulls(httprequest.getParameterValues(ename));

		if (values == null) {
			return;
		} else if (values.length == 1 && ename.indexOf('.') == -1) {
			dataRecord.setString(ename, values[0]);
		} else {
			addValues(ename, values);
		}
	}

	private void addParameter(String ename, MultipartRequest httprequest) {

		// Same rules as the servlet version, applied to parameters parsed from a multipart body.
		String[] values = replaceNulls(httprequest.getParameterValues(ename));

		if (values == null) {
			return;
		} else if (values.length == 1 && ename.indexOf('.') == -1) {
			dataRecord.setString(ename, values[0]);
		} else {
			addValues(ename, values);
		}
	}

	private void addValues(String ename, String[] values) {
		if (ename.indexOf('.') != -1) {

			// The name is split at the first dot, so "a.b.c" gives array "a" and column "b.c". A
			// repeated column name overwrites its earlier values.
			String arrayname = ename.substring(0, ename.indexOf('.'));
			String cname = ename.substring(ename.indexOf('.') + 1);
			TreeMap smap = new TreeMap();
			if (arrayParams.containsKey(arrayname)) {
				smap = (TreeMap) arrayParams.get(arrayname);
			}
			smap.put(cname, values);
			arrayParams.put(arrayname, smap);
		} else {
			// A multi-valued name without a dot is kept as a plain string array.
			dataRecord.setArray(ename, values);
		}
	}

	/**
	 * Returns a copy with null entries replaced by "", so later steps never meet null elements; a
	 * null array stays null.
	 */
	private String[] replaceNulls(String[] values) {
		if (values == null) {
			return null;
		}
		int len = values.length;
		String[] ret = new String[len];
		for (int i = 0; i < len; i++) {
			if (values[i] == null) {

				ret[i] = "";

			} else {
				ret[i] = values[i];
			}
		}
		return ret;
	}
}

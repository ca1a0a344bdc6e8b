package com.sylelin.dataset;

/**
 * Engine whose output is the HTML that embeds the report viewer.
 */
public class ViewerEngine extends EngineBase
{
	public ViewerEngine() throws Exception
	{
		// By default, the session call is enabled in the base class.
		this(true);
	}

	public ViewerEngine(boolean callSetSessionCall) throws Exception
	{
		super(callSetSessionCall);
		// Set after super() so that it replaces whatever host address the base constructor
		// assigned.
		hostAddress="127.0.0.1";
	}

	/**
	 * Returns HTML for embedding viewer.
	 * @return HTML for viewer.
	 */
	public String createViewer()
	{
		// A viewer type of 0 selects the default viewer. Every other value, including negatives,
		// uses the other viewer.
		if (viewerType == 0)
			return createDefaultViewer();
		else
			return createOtherViewer();
	}
}

package com.sylelin.dataset;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * A JSP body tag that writes the viewer HTML of a ReportEngine that an earlier step has stored in
 * the request under "MR_ENGINE_OBJECT". Every attribute setter forwards straight to that engine,
 * so nothing is kept on the tag itself.
 */
public class ViewerTag extends BodyTagSupport
{
   
        
        /// Reporting engine object.
        /// 

        private ReportEngine engine ;

        
        /// Indicates whether to show report.
        /// 
        
        public void setShownow(boolean value) {getEngine().setShowNow(value);}
        
        
        /// Gets or sets the location of your local web server's root directory, such as "C:\WebSites\MyWeb".
        /// 
        
        public void setRootpath(String value) {getEngine().setRootPath( value);}
        
        
        /// Gets or sets the full URL of Report Center, i.e. http://localhost/myreport.
        /// 
        
        public void setReportcenter(String value) {getEngine().setReportCenter( value);}
        
        
        /// Gets or sets the ID of the viewer.
        /// 
        
        public void setId(String value) { getEngine().setId(value); }
        
        
        /// Gets or sets the width of viewer.
        /// 
        
        public void setWidth(String value) {getEngine().setWidth(value);}
        

        /// Gets or sets the height of viewer.
        /// 
        
        public void setHeight(String value) { getEngine().setHeight(value); }
        

        /// Gets or sets whether using simple style for tool bar.
        /// 
        
        public void setSimple(boolean value) {getEngine().setSimple(value);}
        
        
        /// Gets or sets the version of viewer to use.
        /// 
        
        public void setVersion(String value) {getEngine().setVersion(value);}
        
        
        /// Gets or sets the type of viewer.
        /// 
        
        public void setViewertype(int value) {getEngine().setViewerType(value);}
        

        /// Gets or sets the value indicates whether to show print setup dialog.
        /// 
        
        public void setShowprintsetup(String value) { getEngine().setShowPrintSetup(value);} 
        

        /// Gets or sets the buttons that need to be hidden.
        /// 
        
        public void setInvisiblebuttons(String value) {getEngine().setInvisibleButtons(value);}
        

        /// Gets or sets the value indicating whether to show progress dialog.
        /// 
        
        
        public void setShowprogressdialog(boolean value) {getEngine().setShowProgressDialog(value);}
        

        /// Gets or sets the value indicating whether multi-language support is enabled.
        /// 
        
        
        public void setMultilanguage(boolean value){ getEngine().setMultiLanguage( value); }
        

        /// Gets or sets the cabinet file to use for ActiveX Control.
        /// 
        
        
        public void setCabpath(String value) {getEngine().setCabPath( value);}

        /// Gets or sets the URL used for post back.
        /// 
        
        
        public void setPostbackurl(String value) {getEngine().setPostBackURL( value);}

        /// Gets or sets the window where the post back result will be opened.
        /// 
        
        
        public void setPostbacktarget(String value) { getEngine().setPostBackTarget( value); }

        /// Gets or sets the timeout period for post back.
        /// 
        
        
        public void setPostbacktimeout(int value) {getEngine().setPostBackTimeout( value);}

        /// Gets or sets the value indicating whether to wrap parameters when post back.
        /// 
        
        
        public void setWrapparams(boolean value){ getEngine().setWrapParams(value); }

        /// Gets or sets the value indicating if the user can edit.
        /// 
        
        
        public void setCanedit(boolean value) {getEngine().setCanEdit(value);}

        /// Gets or sets the script to execute after report is exported.
        /// 
        
        public void setAfterexport(String value) {getEngine().setAfterExport(value);}
        

        /// Gets or sets the script to execute after page change.
        /// 
        
        
        public void setAfterpagechange(String value) { getEngine().setAfterPageChange(value);}
        

        /// Gets or sets the script to execute after returning from post back.
        /// 
        
        
        public void setAfterpostback(String value) {getEngine().setAfterPostBack(value);}
        

        /// Gets or sets the script to execute after printing is executed.
        /// 
        
        
        public void setAfterprint(String value) { getEngine().setAfterPrint(value); }
        

        /// Gets or sets the script to execute after zooming is executed.
        /// 
        
        
        public void setAfterzoomchange(String value) {getEngine().setAfterZoomChange(value);}
        

        /// Gets or sets the script to execute before exporting is executed.
        /// 
        
        
        public void setBeforeexport(String value) {getEngine().setBeforeExport(value);}
        

        /// Gets or sets the script to execute before page change.
        /// 
        
        
        public void setBeforepagechange(String value) {getEngine().setBeforePageChange(value);}
        

        /// Gets or sets the script to execute before post back.
        /// 
        
        
        public void setBeforepostback(String value) {getEngine().setBeforePostBack(value);}
        

        /// Gets or sets the script to execute before printing.
        /// 
        
        
        public void setBeforeprint(String value) {getEngine().setBeforePrint(value);}
        

        /// Gets or sets the script to execute before zooming is executed.
        /// 
        
        
        public void setBeforezoomchange(String value) {getEngine().setBeforeZoomChange(value);}
        

        /// Gets or sets the script to execute when mouse is moved over an object.
        /// 
        
        
        public void setOnmouseenterobject(String value) {getEngine().setOnMouseEnterObject(value);}
        

        /// Gets or sets the script to execute when mouse is moved out from a object.
        /// 
        
        
        public void setOnmouseleaveobject(String value) {getEngine().setOnMouseLeaveObject(value);}
        

        /// Gets or sets the script to execute when mouse is clicked on an object.
        /// 
        
        
        public void setOnobjectclick(String value) {getEngine().setOnObjectClick(value);}
        

        /// Gets or sets the script to execute when mouse move over the viewer.
        /// 
        
        
        public void setOnmousemove(String value) {getEngine().setOnMouseMove(value);}
        

        /// Gets or sets the script to execute for the OnObjectCanEdit event.
        /// 
        
        
        public void setOnobjectcanedit(String value) {getEngine().setOnObjectCanEdit(value);}
        

        /// Gets or sets the script to execute for the OnObjectEdited event.
        /// 
        
        
        public void setOnobjectedited(String value) {getEngine().setOnObjectEdited(value);}
        
        /// Gets or sets whether hide CodeBase attribute in viewer object tag.
        
        
        public void setHidecodebase(boolean value){ getEngine().setHideCodeBase( value); }

        /**
         * Looks the engine up lazily and caches it until doEndTag clears it. If the request
         * attribute is absent, this returns null and any setter or doEndTag fails with a
         * NullPointerException.
         */
        private ReportEngine getEngine()
        {
        	// Containers may reuse tag handler instances, so a cached engine would otherwise leak
        	// into the next use; doEndTag resets the field to null for that reason.
        	if ( engine == null )
				engine = (ReportEngine) pageContext.getRequest().getAttribute(
						"MR_ENGINE_OBJECT");
			return engine;
        }
        
        /**
         * Prints the viewer markup, then always drops both the cached engine and the request
         * attribute, even when rendering fails. A second viewer tag in the same request therefore
         * needs a new engine stored under "MR_ENGINE_OBJECT" first.
         */
        public int doEndTag() throws JspTagException
        {
        	try
        	{
	            // The output is printed without escaping, so any markup or script passed through
	            // the setters reaches the page as given.
	            pageContext.getOut().print( getEngine().createViewer() );
	        }
	        catch ( Exception e )
			{
	            // Any failure, including a missing engine, is turned into a JspTagException that
	            // carries only the exception's text, not its stack trace.
	            throw new JspTagException( "MRViewerTag:doEndTag caught: " + e );
	        }
	        finally
			{
	            // Cleanup happens in finally so that an error cannot leave a stale engine on this
	            // handler or in the request.
	            engine = null;
	            this.pageContext.getRequest().removeAttribute( "MR_ENGINE_OBJECT" );
	        }
	        // The rest of the page is always processed after the viewer.
	        return EVAL_PAGE;
		}
	

}

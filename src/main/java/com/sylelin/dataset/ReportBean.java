/*
 * Puts a single report engine behind one bean, so JSP pages and servlets can use it through one
 * object. The constructor that runs decides which engine is built: the no-argument one makes a
 * plain EngineBase, and the JSP and servlet ones make a ReportEngine from the page or request
 * objects. Each instance method passes its arguments to the engine in the same order and returns
 * the engine's result unchanged. The bean adds no checks and keeps no state of its own, so
 * whatever the engine keeps between calls is shared by every method of one bean. The static
 * methods call static members of ReportEngine or EngineBase and need no bean at all.
 */
package com.sylelin.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.PageContext;

public class ReportBean {

    /**
     * Set once by whichever constructor runs and never reassigned in this class, so every call on
     * one bean reaches the same engine instance.
     */
    private EngineBase engine;
     /**
   * Construct the default engine,you should initProp a config file
   * @throws Exception
   */
    public ReportBean() throws Exception {
        // Needs no servlet or JSP objects. Any exception from the engine constructor propagates
        // out of this constructor, and no bean is created.
        engine = new EngineBase();

    }
    /**
       * Construct the JSP engine
       * @param page JSP PageContext
       * @throws Exception
       */

    public ReportBean(PageContext page) throws Exception {
        // A ReportEngine is stored in the EngineBase-typed field, so ReportEngine is assignable to
        // EngineBase. The bean calls it only through EngineBase members, so any ReportEngine
        // override takes effect by dynamic dispatch.
        engine = new ReportEngine(page);
    }
     /**
       * Construct the servlet engine
       * @param request ServletRequest
      *
      * @param response ServletResponse
      *@param application ServletContext
      * @throws Exception
      */
    public ReportBean(ServletRequest request,ServletResponse response,ServletContext application) throws Exception {
        // The three servlet objects go to the engine constructor in the same order they arrive.
        engine = new ReportEngine(request,response,application);
    }


    /**
     * Construct the JSP engine,initProp the config file
     * @param page JSP PageContext
     * @param configfile config file name,relative path
     * @throws Exception
     */
    public ReportBean(PageContext page, String configfile) throws Exception {

        // The config file name goes to the engine constructor along with the page, instead of
        // through a separate initProp call on the bean.
        engine=new ReportEngine(page,configfile);

    }
    public String info() {
        // Returns whatever string the engine reports, unchanged.
        return engine.info();
    }
    /**
       * initProp the config file
       * @param in InputStream
       */
    public void initProp(InputStream in) {
      // The stream is not closed here; it is only handed to the engine.
      engine.initProp(in);
    }
    /**
       * initProp the config file
       * @param strFileName String config file name,relative path
       */
    public void initProp(String strFileName) {
        // The name is passed as given, with no path resolution in this class.
        engine.initProp(strFileName);
    }

    /**
       * addData DataSet
       * @param DataSetName String
       * @param rs ResultSet
       * @return int
       */
    public int addDataSet(String DataSetName, ResultSet rs) {
       // The int result is the engine's own return value; this class gives it no meaning of its
       // own.
       return engine.addDataSet(DataSetName, rs);
    }

    /**
     * Like the two-argument form, but also passes fromEncoding and toEncoding on to the engine.
     */
    public int addDataSet(String DataSetName, ResultSet rs, String fromEncoding, String toEncoding) {
        // Both encoding names go to the engine in the same order: source first, then target.
        return engine.addDataSet(DataSetName,rs,fromEncoding,toEncoding);
    }

    /**
     * Takes a single DataRecord2, unlike the array overload below.
     */
    public int addDataSet(String DataSetName, DataRecord2 rs) {
        return engine.addDataSet(DataSetName,rs);
    }

    public int addDataSet(String DataSetName, DataRecord2[] rs) {
        return engine.addDataSet(DataSetName,rs);
    }

    /**
     * The raw Collection is forwarded without checking the types of its elements.
     */
    public int addDataSet(String DataSetName, Collection rs) {
        return engine.addDataSet(DataSetName,rs);
    }

    public int addDataSet(String DataSetName, String jsonstr) {
        // The JSON text is forwarded unparsed; any parsing is left to the engine.
        return engine.addDataSet(DataSetName,jsonstr);
    }

    /**
      * addModel Object with DataSet name
      * for Java Dataset
      * @param DataSetName String
      * @param rs Object
      * @return int
      */
     public int addModel(String DataSetName, Object rs) {
        // Accepts any Object and forwards it as is under the data set name.
        return engine.addModel(DataSetName,rs);
     }
     public int addDataSetEx(String DataSetName, Collection rs) {
        // Same as the next overload, but without a report index.
        return engine.addDataSetEx(DataSetName,rs);
    }

    public int addDataSetEx(String DataSetName, Collection rs, int reportIndex) {
        // reportIndex is passed through unchanged; this class does no range check on it.
        return engine.addDataSetEx(DataSetName,rs,reportIndex);
    }
    public int addModelEx(String DataSetName, Object rs) {
        return engine.addModelEx(DataSetName,rs);
     }

     public int addModelEx(String DataSetName, Object rs, int reportIndex) {
        // Like addModelEx above, but with the extra reportIndex forwarded.
        return engine.addModelEx(DataSetName,rs,reportIndex);
     }

    /**
        * add Relation  for two DataSets
        * @param motherDB String
        * @param motherIndexName String
        * @param slaveIndexName String
        */
       public void addRelation(String motherDB, String motherIndexName, String slaveIndexName) {

         // Arguments stay in order: mother data set name, then mother index name, then slave index
         // name.
         engine.addRelation(motherDB, motherIndexName, slaveIndexName);
       }


    public String getXMLData(String reportindexs) {
       // reportindexs is forwarded as a single string, unsplit.
       return engine.getXMLData(reportindexs);
    }

    /**
       * Save DataSets to dir
       * @param path String
       * @param format String
       */
    public void saveDataSetToFile(String path, String format) {
        // path and format go to the engine untouched.
        engine.saveDataSetToFile(path,format);
    }
    /**
       * Save XML-Data TO file
       * @param filename String
     * @param  reportindexs String
      *
      */
     public void saveXMLDataToFile(String filename,String reportindexs) {
         // Note the argument order: file name first, then report indexes, matching the engine
         // call.
         engine.saveXMLDataToFile(filename, reportindexs);
     }

      public String getBoundDataText() {
        return engine.getBoundDataText();
      }

    public byte[] bind(String key){
          // Returns the engine's byte array directly; it is not copied here.
          return engine.bind(key);
    }
    public byte[] bind(String key, String format) {
        // Adds a format string to the key-only form above.
        return engine.bind(key,format);
    }

    public static void streamOut(PageContext page) throws IOException {
        // Static: it works on the given page and needs no bean instance.
        ReportEngine.streamOut(page);
    }

    public static void streamOut(ServletRequest request, ServletResponse response, ServletContext application) throws IOException {
        // Static servlet form of the page-based streamOut above.
        ReportEngine.streamOut(request, response, application);

    }

    public static byte[] streamOut(String url, String exportFile, String format) throws IOException {
         // Delegates to EngineBase rather than ReportEngine, so it needs no servlet or page
         // objects.
         return EngineBase.streamOut(url,exportFile,format);
    }

    /**
     * The index and variable strings are passed through as given.
     */
    public static byte[] streamOut(String url, String exportFile, String format, String pStr, String vStr) throws IOException {
        // pStr and vStr are forwarded after url, exportFile and format.
        return EngineBase.streamOut(url,exportFile,format,pStr,vStr);
    }

    public static byte[] streamOut(String url, String exportFile, String format, String pStr, String vStr, String all) throws IOException {
        // Adds a sixth string, all, after the five of the previous overload.
        return EngineBase.streamOut(url,exportFile,format,pStr,vStr,all);
    }

    public String createViewer() {
        return engine.createViewer();
    }

    public String createViewer(String reportCenterExeName) {
        // The executable name is forwarded as is.
        return engine.createViewer(reportCenterExeName);
    }

    public String CreateViewer() {
        // Calls the engine's own CreateViewer member, which is a separate method from createViewer
        // despite the similar name.
        return engine.CreateViewer();
    }



    public boolean exportFile(String attachmentFile) {
        // The boolean result comes straight from the engine.
        return engine.exportFile(attachmentFile);
    }

    public boolean exportFile(String type, String attachmentFile) {
        return engine.exportFile(type,attachmentFile);
    }

    public boolean exportFile(String url, String type, String attachmentFile) {
        // Arguments go through in order: url, type, attachment file.
        return engine.exportFile(url,type,attachmentFile);
    }

    public boolean exportFile(String url, String type, String format, String attachmentFile) {
        // Like the three-argument form, with format inserted before the attachment file.
        return engine.exportFile(url,type,format,attachmentFile);
    }

    public static boolean exportFile(byte[] xMetaReportBinary, String type, String filename, String ext, String pass) {
        // Static: works on the given binary and needs no bean instance.
        return EngineBase.exportFile(xMetaReportBinary,type,filename,ext,pass);
    }

    public int addMRDataSet(String DataSetName, ResultSet rs) {
        return engine.addMRDataSet(DataSetName,rs);
    }

    public int addMRDataSet(String DataSetName, ResultSet rs, String fromEncoding, String toEncoding) {
        // Encodings go through in the same order as in the four-argument addDataSet.
        return engine.addMRDataSet(DataSetName,rs,fromEncoding,toEncoding);
    }

    public int addMRDataSet(String DataSetName, DataSet ds) {
        // Unlike the addDataSet overloads, this one also accepts a DataSet.
        return engine.addMRDataSet(DataSetName,ds);
    }
    public int addMRDataSet(String DataSetName, DataRecord2 ds) {
        return engine.addMRDataSet(DataSetName,ds);
    }
    /**
     * Protected, unlike the other addMRDataSet overloads, so only subclasses and code in this
     * package can pass an array.
     */
    protected int addMRDataSet(String DataSetName, DataRecord2[] ds) {
        return engine.addMRDataSet(DataSetName,ds);
    }
    public int addMRDataSet(String DataSetName, Collection rs) {
        return engine.addMRDataSet(DataSetName,rs);
    }

    public int addMRDataSet(String DataSetName, String jsonstr) {
        return engine.addMRDataSet(DataSetName,jsonstr);
    }
    public int addMRDataSetEx(String DataSetName, Collection rs) {
        return engine.addMRDataSetEx(DataSetName,rs);
    }
    public int addMRDataSetEx(String DataSetName, Collection rs, int index) {
        // index is forwarded with no check in this class.
        return engine.addMRDataSetEx(DataSetName,rs,index);
    }
    public void removeMRDataSet(String DataSetName) {
        // Takes only the data set name and returns nothing.
        engine.removeMRDataSet(DataSetName);
    }
    public void setUnicodeOption(int option) {
        // The int option goes through as is; valid values are left to the engine.
        engine.setUnicodeOption(option);
    }

    public void setResetRS(boolean resetRS) {
        // Each setter in this block only stores the value in the engine, so it affects only later
        // engine calls.
        engine.setResetRS(resetRS);
    }

    public void setRootPath(String rootPath) {
        engine.setRootPath(rootPath);
    }

    public void setRealRootPath(String realRootPath) {
        engine.setRealRootPath(realRootPath);
    }

    public void setId(String id) {
        engine.setId(id);
    }

    public void setShowNow(boolean showNow) {
        engine.setShowNow(showNow);
    }

    public void setWidth(String width) {
        engine.setWidth(width);
    }

    public void setHeight(String height) {
        engine.setHeight(height);
    }

    public void setSimple(boolean simple) {
        engine.setSimple(simple);
    }


    public void setVersion(String version) {
        engine.setVersion(version);
    }

    public void setReportCenter(String reportCenter) {
        engine.setReportCenter(reportCenter);
    }

    /**
     * 设置控件类型
     *
     * @param viewerType int
     */
    public void setViewerType( int viewerType) {
        // The int is forwarded without range checking.
        engine.setViewerType(viewerType);
    }

    public void setShowPrintSetup(String showPrintSetup) {
        engine.setShowPrintSetup(showPrintSetup);
    }

    public void setEmbedData(boolean embedData) {
        engine.setEmbedData(embedData);
    }

    public void setInvisibleButtons(String invisibleButtons) {
        engine.setInvisibleButtons(invisibleButtons);
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        engine.setShowProgressDialog(showProgressDialog);
    }

    public void setMultiLanguage(boolean multiLanguage) {
        engine.setMultiLanguage(multiLanguage);
    }

    public void setCabPath(String cabPath) {
        engine.setCabPath(cabPath);
    }

    public void setPostBackURL(String postBackURL) {
        engine.setPostBackURL(postBackURL);
    }

    public void setPostBackTarget(String postBackTarget) {
        engine.setPostBackTarget(postBackTarget);
    }

    public void setPostBackTimeout(int postBackTimeout) {
        // The timeout is forwarded as a plain int with no unit conversion here.
        engine.setPostBackTimeout(postBackTimeout);
    }

    public void setWrapParams(boolean wrapParams) {
        engine.setWrapParams(wrapParams);
    }
    public void setCanEdit(boolean canEdit) {
        engine.setCanEdit(canEdit);
    }
    public void setAfterExport(String afterExport) {
        engine.setAfterExport(afterExport);
    }
    public void setAfterPageChange(String afterPageChange) {
        engine.setAfterPageChange(afterPageChange);
    }
    public void setAfterPostBack(String afterPostBack) {
        // The event setters from here on pass their handler strings through unchanged.
        engine.setAfterPostBack(afterPostBack);
    }
    public void setAfterPrint(String afterPrint) {
        engine.setAfterPrint(afterPrint);
    }
    public void setAfterZoomChange(String afterZoomChange) {
        engine.setAfterZoomChange(afterZoomChange);
    }
    public void setBeforeExport(String beforeExport) {
        engine.setBeforeExport(beforeExport);
    }
    public void setBeforePageChange(String beforePageChange) {
        engine.setBeforePageChange(beforePageChange);
    }
    public void setBeforePostBack(String beforePostBack) {
        engine.setBeforePostBack(beforePostBack);
    }
    public void setBeforePrint(String beforePrint) {
        engine.setBeforePrint(beforePrint);
    }
    public void setBeforeZoomChange(String beforeZoomChange) {
        engine.setBeforeZoomChange(beforeZoomChange);
    }
    public void setOnMouseEnterObject(String onMouseEnterObject) {
        engine.setOnMouseEnterObject(onMouseEnterObject);
    }
    public void setOnMouseLeaveObject(String onMouseLeaveObject) {
        engine.setOnMouseLeaveObject(onMouseLeaveObject);
    }
    public void setOnObjectClick(String onObjectClick) {
        engine.setOnObjectClick(onObjectClick);
    }
    public void setOnMouseMove(String onMouseMove) {
        engine.setOnMouseMove(onMouseMove);
    }
    public void setOnObjectCanEdit(String onObjectCanEdit) {
        engine.setOnObjectCanEdit(onObjectCanEdit);
    }
    public void setOnObjectEdited(String onObjectEdited) {
        engine.setOnObjectEdited(onObjectEdited);
    }

    public void setHideCodeBase(boolean hideCodeBase) {
        // The flag is passed to the engine unchanged.
        engine.setHideCodeBase(hideCodeBase);
    }


    //snapshot methods

     /**
       * save bound objects
       * @param out OutputStream
       */
      public void saveBoundDataToStream(OutputStream out) {
          // The stream is neither flushed nor closed here.
          engine.saveBoundDataToStream(out);
      }
      /**
       * load  bound objects
       * @param in InputStream
       */
      public void loadBoundDataFromStream(InputStream in) {
          // Pairs with saveBoundDataToStream above; the stream is only forwarded.
          engine.loadBoundDataFromStream(in);
      }

    /**
      * save bound objects to file
      * @param file String
      */
     public void saveBoundDataToFile(String file) {
         engine.saveBoundDataToFile(file);
     }

     public void loadBoundDataFromFile(String file) {
         // File-based counterpart of saveBoundDataToFile.
         engine.loadBoundDataFromFile(file);
     }
     public void addReport(String report){
        engine.addReport(report);
     }
    public void addLinkReport(String sText,String sReport){
        // Display text comes first, then the report.
        engine.addLinkReport(sText,sReport);
    }
     public void addLinkReport(String sReport){
         // One-argument form that passes only the report.
         engine.addLinkReport(sReport);
     }
    public byte[] bind(){
        // Takes no arguments and returns the engine's byte array.
        return engine.bind();
    }
    public byte[] bind(InputStream in) {
        // The input stream is forwarded, not read here.
        return engine.bind(in);
    }
     public void loadSnapshot(String file) {
         // Loads from a file name; the stream overload follows.
         engine.loadSnapshot(file);
     }
      public void loadSnapshot(InputStream in) {
          engine.loadSnapshot(in);
      }
      public void saveSnapshot(String file){
          // Saves to a file name; the stream overload follows.
          engine.saveSnapshot(file);
      }
      public void saveSnapshot(OutputStream out){
          engine.saveSnapshot(out);
      }

    public void setPostBackStr(String postBackStr) {
        // The string is stored in the engine as given.
        engine.setPostBackStr(postBackStr);
    }

    public String getParameter(String paramstring) {
        // Returns the engine's value unchanged; this class adds no default.
        return engine.getParameter(paramstring);
    }

    public String[] getParameterArray(String paramstring) {
        // Array form of getParameter for the same parameter string.
        return engine.getParameterArray(paramstring);
    }

    public String[] getParameterNames() {
        return engine.getParameterNames();
    }

    public String wrapFeedbackMsg(String msg) {
        // The message is wrapped by the engine, not by this class.
        return engine.wrapFeedbackMsg(msg);
    }

}

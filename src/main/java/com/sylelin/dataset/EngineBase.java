package com.sylelin.dataset;

import com.sylelin.httpget.HttpGet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The report engine: keeps the data sets and reports, binds them into data snapshots, writes the
 * viewer HTML, exports and reads the viewer's post-back.
 */
public class EngineBase {
    private static final String DATA_ENTRY = "data.dat";
    private static final String REPORT_ENTRY = "report/";
    private static final String TEMP_FOLDER = "mrtemp";
    /**
     * The event setters refer to these entries by position, so reordering this array rebinds them.
     */
    private static final String[] EVENTS = {"AfterExport", "AfterPageChange", "AfterPostBack", "AfterPrint",
            "AfterZoomChange", "BeforeExport", "BeforePageChange", "BeforePostBack", "BeforePrint",
            "BeforeZoomChange", "OnMouseEnterObject", "OnMouseLeaveObject", "OnObjectClick", "OnMouseMove",
            "OnObjectCanEdit", "OnObjectEdited"};

    protected boolean noRealPath;
    protected String remoteAddr;
    protected String sessionId;
    protected String virtualPath = "/";
    protected String realRootPath = "";
    protected String hostAddress;
    protected int viewerType = 0;

    private String contextPath = "";
    private int unicodeOption = 0;
    private boolean resetRS = false;
    // bound data: packets by name in order, the report index of each, relations
    private LinkedHashMap<String, String> dataSets = new LinkedHashMap<String, String>();
    private HashMap<String, Integer> reportIndexes = new HashMap<String, Integer>();
    private ArrayList<String[]> relations = new ArrayList<String[]>();
    private final List<String> reports = new ArrayList<String>();
    private final List<String[]> linkReports = new ArrayList<String[]>();
    private String snapReportName;
    private byte[] snapReport;
    // viewer settings
    private String id = "MRViewer";
    private String width = "100%";
    private String height = "100%";
    private String version;
    private String cabPath;
    private Boolean embedData;
    private boolean hideCodeBase;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> events = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> postBack = new LinkedHashMap<String, List<String>>();

    private interface Conversion {
        String xml() throws Exception;
    }

    public EngineBase() throws UnknownHostException {
        this(true);
    }

    public EngineBase(boolean callSetSessionCall) throws UnknownHostException {
        // Until something else sets remoteAddr, the access check sees this host's own address.
        hostAddress = InetAddress.getLocalHost().getHostAddress();
        remoteAddr = hostAddress;
        // With false, sessionId stays unset, and the temp folder for the viewer snapshot is named
        // after it.
        if (callSetSessionCall) {
            sessionId = UUID.randomUUID().toString();
        }
    }

    // ---- settings

    public void initProp(InputStream in) {
        ServerConfig.init(in);
    }

    public void initProp(String strFileName) {
        try {
            // The name is relative to realRootPath, so set that first; a read failure is logged,
            // not thrown.
            initProp(new FileInputStream(realRootPath + strFileName));
        } catch (IOException e) {
            Logger.error(Messages.LOAD_ERROR + strFileName, e);
        }
    }

    public void setRootPath(String relativePath) {
        // Ensures a trailing slash so names can be appended directly: "reports" becomes
        // "reports/".
        virtualPath = relativePath.endsWith("/") ? relativePath : relativePath + "/";
    }

    public void setRealRootPath(String realRootPath) {
        this.realRootPath = realRootPath.endsWith(File.separator) ? realRootPath : realRootPath + File.separator;
    }

    protected void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public void setUnicodeOption(int option) {
        unicodeOption = option;
    }

    public void setResetRS(boolean resetRS) {
        this.resetRS = resetRS;
    }

    // ---- data sets

    private int unicode() {
        return DataSet.toUnicodeMode(unicodeOption);
    }

    private static String xml(DataPacket packet) throws IOException {
        return packet == null ? null : packet.getXMLData(-1);
    }

    private int put(String name, String xml, int reportIndex) {
        // A null packet is logged as a failure and leaves any existing data set under this name
        // unchanged.
        if (xml == null) {
            Logger.error(Messages.DATASET_ERROR + name);
            return -1;
        }
        // Reusing a name replaces its packet and report index; LinkedHashMap keeps the name at its
        // first position.
        dataSets.put(name, xml);
        reportIndexes.put(name, reportIndex);
        return 0;
    }

    private int add(String name, int reportIndex, Conversion conversion) {
        try {
            // Any exception from building the packet is caught, so every addDataSet overload
            // returns 0 or -1 instead of throwing.
            return put(name, conversion.xml(), reportIndex);
        } catch (Exception e) {
            Logger.error(Messages.DATASET_ERROR + name, e);
            return -1;
        }
    }

    /** Every packet of a collection conversion becomes a data set. */
    private int addPackets(HashMap packets, int reportIndex) {
        // An empty result counts as failure. OR-ing keeps -1 once any packet fails, since -1 has
        // every bit set, but the remaining packets are still added.
        int result = packets.isEmpty() ? -1 : 0;
        // HashMap order is unspecified, so the data sets from one collection may be stored in any
        // order.
        for (Object key : packets.keySet()) {
            result |= add((String) key, reportIndex, () -> xml((DataPacket) packets.get(key)));
        }
        return result;
    }

    private int addCollection(String name, Collection rs, boolean nested, int reportIndex) {
        try {
            HashMap packets = new HashMap();
            if (nested) {
                DataRecord2.collectionToXmlEx(rs, unicode(), name, packets);
            } else {
                DataRecord2.collectionToXml(rs, unicode(), name, packets);
            }
            return addPackets(packets, reportIndex);
        } catch (Exception e) {
            Logger.error(Messages.DATASET_ERROR + name, e);
            return -1;
        }
    }

    /** Every row gets every key of the array, in the order first seen; a key a row lacks is null. */
    private static DataRecord2[] jsonRows(String json) {
        JSONArray array = new JSONArray(json);
        DataRecord2[] rows = new DataRecord2[array.length()];
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        // The first pass collects the union of keys so that every row gets the same columns.
        // [{"a":1},{"b":2}] gives two rows with a and b, with b null in the first and a null in
        // the second.
        for (int i = 0; i < rows.length; i++) {
            keys.addAll(array.getJSONObject(i).keySet());
        }
        for (int i = 0; i < rows.length; i++) {
            JSONObject o = array.getJSONObject(i);
            rows[i] = new DataRecord2();
            for (String key : keys) {
                Object v = o.opt(key);
                // JSONObject.NULL becomes null, and nested objects or arrays are stored as their
                // JSON text.
                rows[i].setValue(key, v == null || v == JSONObject.NULL ? null
                        : (v instanceof JSONObject || v instanceof JSONArray) ? v.toString() : v);
            }
        }
        return rows;
    }

    public int addDataSet(String name, ResultSet rs) {
        return addDataSet(name, rs, null, null);
    }

    public int addDataSet(String name, ResultSet rs, String fromEncoding, String toEncoding) {
        return add(name, 0, () -> xml(DataRecord2.resultSetToPacket(rs, fromEncoding, toEncoding, unicode(), resetRS)));
    }

    public int addDataSet(String name, DataRecord2 rs) {
        return addDataSet(name, new DataRecord2[]{rs});
    }

    public int addDataSet(String name, DataRecord2[] rs) {
        return add(name, 0, () -> xml(DataRecord2.toPacket(rs, unicode())));
    }

    public int addDataSet(String name, Collection rs) {
        return addCollection(name, rs, false, 0);
    }

    public int addDataSet(String name, String jsonstr) {
        return add(name, 0, () -> xml(DataRecord2.toPacket(jsonRows(jsonstr), unicode())));
    }

    public int addModel(String name, Object rs) {
        // rs has static type Object, so even an array or a collection becomes a single element.
        return addDataSet(name, new ArrayList(Arrays.asList(rs)));
    }

    public int addDataSetEx(String name, Collection rs) {
        return addDataSetEx(name, rs, 0);
    }

    public int addDataSetEx(String name, Collection rs, int reportIndex) {
        return addCollection(name, rs, true, reportIndex);
    }

    public int addModelEx(String name, Object rs) {
        return addModelEx(name, rs, 0);
    }

    public int addModelEx(String name, Object rs, int reportIndex) {
        return addDataSetEx(name, new ArrayList(Arrays.asList(rs)), reportIndex);
    }

    public int addMRDataSet(String name, DataSet ds) {
        // DataSet.toXml gets the raw unicodeOption; the DataRecord2 paths get
        // DataSet.toUnicodeMode of it.
        return add(name, 0, () -> DataSet.toXml(ds, unicodeOption));
    }

    public int addMRDataSet(String name, ResultSet rs) {
        return addMRDataSet(name, rs, null, null);
    }

    public int addMRDataSet(String name, ResultSet rs, String fromEncoding, String toEncoding) {
        return add(name, 0, () -> DataSet.toXml(rs, fromEncoding, toEncoding, unicodeOption));
    }

    public int addMRDataSet(String name, DataRecord2 rs) {
        return addMRDataSet(name, new DataRecord2[]{rs});
    }

    public int addMRDataSet(String name, DataRecord2[] rs) {
        DataSet ds = new DataSet();
        ds.addRows(rs);
        return addMRDataSet(name, ds);
    }

    public int addMRDataSet(String name, Collection rs) {
        return add(name, 0, () -> {
            DataSet ds = new DataSet();
            ds.addRows(DataRecord2.resolveCollection(rs));
            return DataSet.toXml(ds, unicodeOption);
        });
    }

    public int addMRDataSet(String name, String jsonstr) {
        return add(name, 0, () -> {
            DataSet ds = new DataSet();
            ds.addRows(jsonRows(jsonstr));
            return DataSet.toXml(ds, unicodeOption);
        });
    }

    public int addMRDataSetEx(String name, Collection rs) {
        return addDataSetEx(name, rs);
    }

    public int addMRDataSetEx(String name, Collection rs, int reportIndex) {
        return addDataSetEx(name, rs, reportIndex);
    }

    public void removeMRDataSet(String name) {
        // Relations that name this data set are kept.
        dataSets.remove(name);
        reportIndexes.remove(name);
    }

    public void addRelation(String motherDB, String motherIndexName, String slaveIndexName) {
        relations.add(new String[]{motherDB, motherIndexName, slaveIndexName});
    }

    // ---- XML data

    public String getXMLData(String reportindexs) {
        List<String> wanted = new ArrayList<String>();
        // Comma-separated report indexes, blanks ignored; null or empty selects every data set.
        // Matching is by string, so "0, 2" selects indexes 0 and 2, but "02" matches neither.
        for (String s : (reportindexs == null ? "" : reportindexs).split(",")) {
            if (!"".equals(s.trim())) {
                wanted.add(s.trim());
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" standalone=\"yes\"?><DATASETS>");
        for (Map.Entry<String, String> e : dataSets.entrySet()) {
            if (wanted.isEmpty() || wanted.contains(String.valueOf(reportIndexes.get(e.getKey())))) {
                String packet = e.getValue();
                // Each packet's own XML declaration is cut off, because a declaration may only
                // appear at the start of the enclosing document.
                if (packet.startsWith("<?xml")) {
                    packet = packet.substring(packet.indexOf("?>") + 2).trim();
                }
                xml.append("<DATASET name=\"").append(DataRecord2.escapeXml(e.getKey())).append("\">")
                        .append(packet).append("</DATASET>");
            }
        }
        // Relations are always written in full, whatever the index filter selected.
        xml.append("<RELATIONS>");
        for (String[] r : relations) {
            xml.append("<RELATION mother=\"").append(DataRecord2.escapeXml(r[0])).append("\" motherIndex=\"")
                    .append(DataRecord2.escapeXml(r[1])).append("\" slaveIndex=\"")
                    .append(DataRecord2.escapeXml(r[2])).append("\"/>");
        }
        return xml.append("</RELATIONS></DATASETS>").toString();
    }

    public String getBoundDataText() {
        return getXMLData("");
    }

    private static void write(File file, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.error(Messages.LOAD_ERROR + file, e);
        }
    }

    public void saveXMLDataToFile(String filename, String reportindexs) {
        write(new File(filename), getXMLData(reportindexs).getBytes(StandardCharsets.UTF_8));
    }

    public void saveDataSetToFile(String path, String format) {
        // One file per data set, named name.format; the content is the packet text whatever the
        // format says.
        new File(path).mkdirs();
        for (Map.Entry<String, String> e : dataSets.entrySet()) {
            write(new File(path, e.getKey() + "." + format), e.getValue().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- bound data and snapshots

    public void saveBoundDataToStream(OutputStream out) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            // The read order in loadBoundDataFromStream must match these three writes. The stream
            // is flushed, not closed, so the snapshot zip can still be finished after this.
            oos.writeObject(dataSets);
            oos.writeObject(reportIndexes);
            oos.writeObject(relations);
            oos.flush();
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    public void loadBoundDataFromStream(InputStream in) {
        try {
            ObjectInputStream ois = new ObjectInputStream(in);
            // On a failure part-way through, the fields already read are replaced and the rest
            // keep their old values.
            dataSets = (LinkedHashMap<String, String>) ois.readObject();
            reportIndexes = (HashMap<String, Integer>) ois.readObject();
            relations = (ArrayList<String[]>) ois.readObject();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void saveBoundDataToFile(String file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            saveBoundDataToStream(out);
        } catch (IOException e) {
            Logger.error(Messages.LOAD_ERROR + file, e);
        }
    }

    public void loadBoundDataFromFile(String file) {
        try (FileInputStream in = new FileInputStream(file)) {
            loadBoundDataFromStream(in);
        } catch (IOException e) {
            Logger.error(Messages.LOAD_ERROR + file, e);
        }
    }

    public void addReport(String report) {
        reports.add(report);
    }

    public void addLinkReport(String sText, String sReport) {
        linkReports.add(new String[]{sText, sReport});
    }

    public void addLinkReport(String sReport) {
        addLinkReport(sReport, sReport);
    }

    /** Reads a report under realRootPath; fileUrl is the virtual path of the report. */
    protected byte[] readResource(String fileUrl) throws Exception {
        // A leading slash is dropped so the path joins the root: "/r/a.mrf" reads realRootPath +
        // "r/a.mrf".
        return StreamUtils.readStream(new FileInputStream(realRootPath + (fileUrl.startsWith("/") ? fileUrl.substring(1) : fileUrl)));
    }

    private boolean isAllowed() {
        try {
            if (ExportContext.getInstance().isAllowedHost(remoteAddr)) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.warn(Messages.ACCESS_DENIED + " " + remoteAddr);
        return false;
    }

    /** The data snapshot: a zip with the report bytes (when there is a report) and the bound data. */
    protected byte[] loadStreamBytes(String reportPath, InputStream in) {
        // Returns null when the host is denied or writing fails; both cases are logged.
        if (!isAllowed()) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            if (in != null) {
                // Entry names must match what loadSnapshot expects: the report under "report/"
                // plus its file name, then the data as data.dat.
                zip.putNextEntry(new ZipEntry(REPORT_ENTRY + ReportExporter.ExtractFileName(reportPath)));
                zip.write(StreamUtils.readStream(in));
            }
            zip.putNextEntry(new ZipEntry(DATA_ENTRY));
            saveBoundDataToStream(zip);
            // Closing writes the zip directory; the bytes are only complete after it.
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            Logger.error(Messages.streamErrorPrefix + reportPath, e);
            return null;
        }
    }

    public byte[] bind(String reportPath, String mode) {
        try {
            InputStream in = null;
            // mode is case-insensitive. null reads under the root and virtualPath, FILE a plain
            // path, URL a URL; any other mode gives a snapshot with data only.
            if (mode == null) {
                byte[] report = readResource(virtualPath + reportPath);
                in = report == null ? null : new ByteArrayInputStream(report);
            } else if ("FILE".equals(mode.toUpperCase())) {
                in = new FileInputStream(reportPath);
            } else if ("URL".equals(mode.toUpperCase())) {
                in = new URL(reportPath).openStream();
            }
            return loadStreamBytes(reportPath, in);
        } catch (Exception e) {
            Logger.error(Messages.streamErrorPrefix + reportPath, e);
            return null;
        }
    }

    public byte[] bind(String reportPath) {
        return bind(reportPath, null);
    }

    public byte[] bind() {
        // Uses the first added report, else the report from the last loaded snapshot; with
        // neither, only the data is bound.
        if (!reports.isEmpty()) {
            return bind(reports.get(0));
        }
        return loadStreamBytes(snapReportName, snapReport == null ? null : new ByteArrayInputStream(snapReport));
    }

    public byte[] bind(InputStream in) {
        return loadStreamBytes("report", in);
    }

    /** Writes nothing when bind() gives no snapshot; it has logged why. */
    public void saveSnapshot(String file) {
        byte[] snapshot = bind();
        if (snapshot != null) {
            write(new File(file), snapshot);
        }
    }

    public void saveSnapshot(OutputStream out) {
        try {
            byte[] snapshot = bind();
            if (snapshot != null) {
                out.write(snapshot);
            }
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    public void loadSnapshot(String file) {
        try (FileInputStream in = new FileInputStream(file)) {
            loadSnapshot(in);
        } catch (IOException e) {
            Logger.error(Messages.LOAD_ERROR + file, e);
        }
    }

    public void loadSnapshot(InputStream in) {
        try {
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (DATA_ENTRY.equals(entry.getName())) {
                    loadBoundDataFromStream(zip);
                } else {
                    // Every entry other than data.dat is taken as the report with the "report/"
                    // prefix cut off; if there are several, the last one wins.
                    snapReportName = entry.getName().substring(REPORT_ENTRY.length());
                    ByteArrayOutputStream report = new ByteArrayOutputStream();
                    zip.transferTo(report);
                    snapReport = report.toByteArray();
                }
            }
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    // ---- viewer

    public void setId(String id) { this.id = id; }
    public void setWidth(String width) { this.width = width; }
    public void setHeight(String height) { this.height = height; }
    public void setVersion(String version) { this.version = version; }
    public void setCabPath(String cabPath) { this.cabPath = cabPath; }
    public void setEmbedData(boolean embedData) { this.embedData = embedData; }
    public void setHideCodeBase(boolean hideCodeBase) { this.hideCodeBase = hideCodeBase; }
    public void setViewerType(int viewerType) { this.viewerType = viewerType; }
    public void setShowNow(boolean showNow) { params.put("ShowNow", String.valueOf(showNow)); }
    public void setSimple(boolean simple) { params.put("Simple", String.valueOf(simple)); }
    public void setReportCenter(String reportCenter) { params.put("ReportCenter", reportCenter); }
    public void setShowPrintSetup(String showPrintSetup) { params.put("ShowPrintSetup", showPrintSetup); }
    public void setInvisibleButtons(String invisibleButtons) { params.put("InvisibleButtons", invisibleButtons); }
    public void setShowProgressDialog(boolean show) { params.put("ShowProgressDialog", String.valueOf(show)); }
    public void setMultiLanguage(boolean multiLanguage) { params.put("MultiLanguage", String.valueOf(multiLanguage)); }
    public void setPostBackURL(String postBackURL) { params.put("PostBackURL", postBackURL); }
    public void setPostBackTarget(String postBackTarget) { params.put("PostBackTarget", postBackTarget); }
    public void setPostBackTimeout(int postBackTimeout) { params.put("PostBackTimeout", String.valueOf(postBackTimeout)); }
    public void setWrapParams(boolean wrapParams) { params.put("WrapParams", String.valueOf(wrapParams)); }
    public void setCanEdit(boolean canEdit) { params.put("CanEdit", String.valueOf(canEdit)); }
    public void setAfterExport(String script) { events.put(EVENTS[0], script); }
    public void setAfterPageChange(String script) { events.put(EVENTS[1], script); }
    public void setAfterPostBack(String script) { events.put(EVENTS[2], script); }
    public void setAfterPrint(String script) { events.put(EVENTS[3], script); }
    public void setAfterZoomChange(String script) { events.put(EVENTS[4], script); }
    public void setBeforeExport(String script) { events.put(EVENTS[5], script); }
    public void setBeforePageChange(String script) { events.put(EVENTS[6], script); }
    public void setBeforePostBack(String script) { events.put(EVENTS[7], script); }
    public void setBeforePrint(String script) { events.put(EVENTS[8], script); }
    public void setBeforeZoomChange(String script) { events.put(EVENTS[9], script); }
    public void setOnMouseEnterObject(String script) { events.put(EVENTS[10], script); }
    public void setOnMouseLeaveObject(String script) { events.put(EVENTS[11], script); }
    public void setOnObjectClick(String script) { events.put(EVENTS[12], script); }
    public void setOnMouseMove(String script) { events.put(EVENTS[13], script); }
    public void setOnObjectCanEdit(String script) { events.put(EVENTS[14], script); }
    public void setOnObjectEdited(String script) { events.put(EVENTS[15], script); }

    public String createViewer() {
        // 0 writes an OBJECT tag; any other value uses the exporter's HTML viewer, which always
        // works from a snapshot file.
        if (viewerType == 0) {
            return createDefaultViewer();
        }
        return createOtherViewer();
    }

    public String createViewer(String reportCenterExeName) {
        setReportCenter(reportCenterExeName);
        return createViewer();
    }

    public String CreateViewer() {
        return createViewer();
    }

    /** Saves bind() as DataSnap.dat in this session's folder under the root; returns its URL. */
    private String saveViewerSnapshot() {
        // Each session has its own folder under mrtemp. The file path uses File.separator, the
        // returned URL uses '/'. Cleanup is scheduled for the whole mrtemp folder.
        String folder = realRootPath + TEMP_FOLDER + File.separator;
        new File(folder + sessionId).mkdirs();
        write(new File(folder + sessionId, "meta.dat"), new byte[0]);
        ReportExporter.SaveDataSnap(folder + sessionId + File.separator, bind());
        ReportExporter.SetCleanUp(folder, ServerConfig.getCleanUpExpired(), ServerConfig.getCleanUpInterval());
        return contextPath + virtualPath + TEMP_FOLDER + "/" + sessionId + "/DataSnap.dat";
    }

    private static String param(String name, String value) {
        return "<PARAM name=\"" + name + "\" value=\"" + DataRecord2.escapeXml(value == null ? "" : value) + "\">\n";
    }

    public String createDefaultViewer() {
        if (!isAllowed()) {
            return Messages.ACCESS_DENIED;
        }
        StringBuilder html = new StringBuilder("<OBJECT id=\"").append(id).append("\" width=\"").append(width)
                .append("\" height=\"").append(height).append("\"");
        if (!hideCodeBase) {
            html.append(" codebase=\"").append(cabPath != null ? cabPath : ServerConfig.getViewerPath())
                    .append("#version=").append(version != null ? version : ServerConfig.getVersion()).append("\"");
        }
        html.append(">\n");
        Map<String, String> all = new LinkedHashMap<String, String>();
        // The configured ShowPrintSetup goes in first, so setShowPrintSetup overrides the value
        // and the PARAM keeps its first position.
        all.put("ShowPrintSetup", String.valueOf(ServerConfig.isShowPrintSetup()));
        all.putAll(params);
        for (Map.Entry<String, String> p : all.entrySet()) {
            html.append(param(p.getKey(), p.getValue()));
        }
        for (int i = 0; i < linkReports.size(); i++) {
            // Numbered LinkReport0, LinkReport1... in the order they were added, each as
            // text|path.
            html.append(param("LinkReport" + i, linkReports.get(i)[0] + "|" + contextPath + virtualPath + linkReports.get(i)[1]));
        }
        // A null embedData lets the server configuration decide. Embedded data is inlined as
        // DataText and only the first report is named; otherwise the viewer loads the snapshot
        // through DataURL.
        if (embedData != null ? embedData : ServerConfig.isEmbedData()) {
            if (!reports.isEmpty()) {
                html.append(param("Report", contextPath + virtualPath + reports.get(0)));
            }
            html.append(param("DataText", getBoundDataText()));
        } else {
            html.append(param("DataURL", saveViewerSnapshot()));
        }
        html.append("</OBJECT>\n");
        // One script block per event set, bound to the OBJECT by id; the script text is inserted
        // as given.
        for (Map.Entry<String, String> e : events.entrySet()) {
            html.append("<SCRIPT language=\"javascript\" for=\"").append(id).append("\" event=\"").append(e.getKey())
                    .append("()\">").append(e.getValue()).append("</SCRIPT>\n");
        }
        return html.toString();
    }

    public String createOtherViewer() {
        if (!isAllowed()) {
            return Messages.ACCESS_DENIED;
        }
        StringBuilder links = new StringBuilder();
        for (String[] link : linkReports) {
            links.append(link[0]).append('|').append(virtualPath).append(link[1]).append(';');
        }
        return ReportExporter.CreateHTMLViewer(saveViewerSnapshot(), "1", contextPath, "0", links.toString(), "0");
    }

    // ---- export

    public boolean exportFile(String attachmentFile) {
        String name = ReportExporter.ExtractFileName(attachmentFile);
        // The type is the text after the last dot, "" when there is none: "out.pdf" gives "pdf",
        // "a.tar.gz" gives "gz".
        return exportFile(name.indexOf('.') == -1 ? "" : name.substring(name.lastIndexOf('.') + 1), attachmentFile);
    }

    public boolean exportFile(String type, String attachmentFile) {
        // A negative exporter result is failure.
        return ReportExporter.ExportFile(attachmentFile, bind(), type, "", "", false) >= 0;
    }

    public boolean exportFile(String url, String type, String attachmentFile) {
        return exportFile(url, type, "", attachmentFile);
    }

    public boolean exportFile(String url, String type, String format, String attachmentFile) {
        return ReportExporter.ExportFile(attachmentFile, bind(url), type, format, "", false) >= 0;
    }

    public static boolean exportFile(byte[] xMetaReportBinary, String type, String filename, String ext, String pass) {
        return ReportExporter.ExportFile(ReportExporter.ChangeFileExt(filename, ext), xMetaReportBinary, type, pass, "", false) >= 0;
    }

    public static String resolveFileName(String exportFile) {
        // A null or blank name falls back to "report".
        return exportFile == null || "".equals(exportFile.trim()) ? "report" : exportFile;
    }

    public static byte[] streamOut(String fileUrl, String exportFile, String format) throws IOException {
        return streamOut(fileUrl, exportFile, format, "", "", "");
    }

    public static byte[] streamOut(String fileUrl, String exportFile, String format, String pStr, String vStr) throws IOException {
        return streamOut(fileUrl, exportFile, format, pStr, vStr, "");
    }

    /**
     * Exports the snapshot at fileUrl (a URL, else a file) to a temporary file of the given format
     * and returns its bytes; for HTM the HTML export text.
     */
    public static byte[] streamOut(String fileUrl, String exportFile, String format, String pStr, String vStr,
                                   String all) throws IOException {
        // A value containing "://" is fetched as a URL; anything else is read as a file.
        byte[] snapshot = StreamUtils.readStream(fileUrl.indexOf("://") != -1
                ? new HttpGet().doGet(new URL(fileUrl)).getInputStream() : new FileInputStream(fileUrl));
        format = format == null ? "" : format.toUpperCase();
        File dir = Files.createTempDirectory("mrexport").toFile();
        // The format is upper-cased for the HTM check and lower-cased for the extension: null
        // exportFile with "pdf" gives report.pdf in a fresh temp directory.
        File target = new File(dir, ReportExporter.ChangeFileExt(ReportExporter.ExtractFileName(resolveFileName(exportFile)),
                "." + format.toLowerCase()));
        try {
            // With pStr "1" and empty vStr and all, this is
            // "INDEX_STR=1&VARIABLE_STR=&ALL_PAGES=".
            String para = "INDEX_STR=" + pStr + "&VARIABLE_STR=" + vStr + "&ALL_PAGES=" + all;
            if (ReportExporter.ExportFile(target.getPath(), snapshot, format, para, "", false) < 0) {
                throw new IOException(Messages.EXPORT_MSG + fileUrl);
            }
            if ("HTM".equals(format)) {
                // Encoded with the platform default charset.
                return ReportExporter.GetHTMLExportStr(target.getPath(), 1).getBytes();
            }
            return Files.readAllBytes(target.toPath());
        } finally {
            // The file goes first because File.delete does not remove a directory that still has
            // entries.
            target.delete();
            dir.delete();
        }
    }

    // ---- post-back

    public void setPostBackStr(String postBackStr) {
        // Replaces any earlier post-back. Empty pairs are skipped, a pair without '=' gets "", and
        // a repeated name keeps all its values in order. Decoding is UTF-8, with '+' read as a
        // space.
        postBack.clear();
        for (String pair : postBackStr.split("&")) {
            if (!"".equals(pair)) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq == -1 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq == -1 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                postBack.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            }
        }
    }

    public String getParameter(String paramName) {
        List<String> values = postBack.get(paramName);
        // First value, or "" when the name is absent, so a missing name and an empty value look
        // the same.
        return values == null ? "" : values.get(0);
    }

    public String[] getParameterArray(String paramName) {
        List<String> values = postBack.get(paramName);
        return values == null ? new String[0] : values.toArray(new String[0]);
    }

    public String[] getParameterNames() {
        return postBack.keySet().toArray(new String[0]);
    }

    public String wrapFeedbackMsg(String msg) {
        // msg is inserted into the TEXTAREA as given.
        return "<TEXTAREA id=\"MR_POSTBACK_INTERNAL_RESULT\" name=\"MR_POSTBACK_INTERNAL_RESULT\">" + msg + "</TEXTAREA>";
    }

    public String info() {
        return "Report engine " + ServerConfig.getVersion() + ": " + reports.size() + " report(s), "
                + dataSets.size() + " data set(s)";
    }
}

// Stand-in for the XML element type of an external XML API that AbstractRecordBean.toXml names;
// nothing in the project builds one, so it is empty.
package xmlapi.dom.model;

public class XmlElement {
}

package com.sylelin.framework;

import com.sylelin.framework.util.DebugLog;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * For simple data we don't need to write the constructors in derived classes, but
 * we do for more "flexible" processing
 *
 * Any public container classes you create that are to represent related values to
 * be placed in the database should be derived from this class, instances of which
 * can be saved into a DataRecord by simply "using" toDataRecord.
 *
 */
public abstract class AbstractRecordBean implements Serializable {
     /**
     * A blank constructor
     */
    public AbstractRecordBean() {
    }

    /**
     * Ignores its arguments; subclasses may use them.
     */
    public AbstractRecordBean(DataRecord rec, String[][] typenames) {
	}

     /**
     * Populate this classes fields using the set{field} methods
     * Extract values from the DataRecord using the field name.
     */
    public AbstractRecordBean(DataRecord rec) {
        // Relies on the subclass's public setFoo(x) methods. Field "Foo" is read from the record
        // with the setter's parameter type.
        Class cls = getClass();
        Method[] method = cls.getMethods();
        for (int m = 0; m < method.length; ++m) { // Look at the set methods

            Method meth = method[m];
            if (isSetter(meth))
            {
                Class typ;
                Object[] tryval;
                String methName = meth.getName();
                typ = meth.getParameterTypes()[0];
                String fieldname = methName.substring("set".length());
                // The record lookup happens outside the try, so an exception from getValue
                // propagates out of the constructor.
                tryval = new Object[] {rec.getValue(fieldname, typ)};

                try
                {
                    // Invocation failures are logged and skipped, leaving that field at its
                    // default.
                    meth.invoke(this, tryval);
                }  catch (Exception e){
                    DebugLog.printLineDebug("Method " + methName.toLowerCase() + "(" + typ + ") not resolved in " + cls.getName
                        () + "!  " + e);
                }
            }
        }
    }


     /**
      * Only public, one-argument methods named set... qualify. Inherited public setters from
      * cls.getMethods() are included too.
      */
     private boolean isSetter(Method meth) {
        String methName = meth.getName();
        return  methName.startsWith("set")
            && Modifier.isPublic(meth.getModifiers())
            && (meth.getParameterTypes().length == 1);
    }

    /**
     * Creates a DataRecord with this class's getters
     */
    public DataRecord toDataRecord() {
        DataRecord returnValue = new DataRecord();

        Class cls = getClass();

        Method[] method = cls.getMethods();
        for (int m = 0; m < method.length; ++m) { // Look at the get methods
            Method meth = method[m];
            String declaringClassName = meth.getDeclaringClass().getName();
            // Skips Object's own getters, otherwise getClass would become a "Class" field.
            if ("java.lang.Object".equals(declaringClassName)) {
              continue;
            }

            String methName = meth.getName();
            // Every public get... method is called with no arguments. One that takes parameters
            // fails the invoke and is only traced.
            if (Modifier.isPublic(meth.getModifiers())
                    && methName.startsWith("get"))
            {
                String fieldname = methName.substring("get".length()); //removes "get" from the name
                String returnTypeName = meth.getReturnType().getName();
                try
                {
                    Object val = meth.invoke(this, null);
                    Vector recordList = new Vector();
                    // Only a declared return type of exactly java.util.Collection is expanded into
                    // nested records. List or Set getters are stored as plain values.
                    if ("java.util.Collection".equals(returnTypeName) && val != null) {
                        Collection rows = (Collection)val;
                        // Stop at the first element that is not an AbstractRecordBean
                        Iterator iter = rows.iterator();
                        while(iter.hasNext()) {
                            Object o = iter.next();
                            // Elements after the first non-bean are dropped, so a mixed collection
                            // is stored only up to that point.
                            if (!(o instanceof AbstractRecordBean)) {
                                break;
                            }
                            // Add the AbstractRecordBean as a DataRecord
                            AbstractRecordBean bean = (AbstractRecordBean) o;
                            DataRecord recordBeanDataRecord = bean.toDataRecord();
                            recordList.addElement(recordBeanDataRecord);
                        }

                        // Create array with data
                        DataRecord[] array = (DataRecord[]) recordList.toArray(new DataRecord[0]);
                        // Set to return value
                        returnValue.setDataRecords(fieldname, array);
                        // Clear the list for the next go around
                        recordList.removeAllElements();

                    } else {
                        returnValue.setValue(fieldname, val);
                    }

                }  catch (Exception e){
                    // A failing getter is traced and its field is left out of the record.
                    e.printStackTrace();
                }
            }
        }
        return returnValue;
    }

    public Element toXml(Document doc) {
        // Always null here.
        return null;
    }

    public void copyFrom(AbstractRecordBean bean) {       
    }
}

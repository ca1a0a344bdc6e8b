// Stand-in for the application server's business facade bean (RemoteDataService). It answers
// each query with what the RowEntry carried: the action code, the record's field names in
// order, and each field's value under its name.
package appserver;

import com.sylelin.data.remote.RemoteDataService;
import com.sylelin.framework.DataRecord;
import com.sylelin.framework.RowEntry;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

public class BusinessFacade implements RemoteDataService {

	public HashMap queryData(RowEntry method) {
		HashMap result = new HashMap();
		DataRecord record = method.getRecord();
		String[] names = new String[record.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = record.getFieldName(i);
			result.put(names[i], record.getObject(i));
		}
		result.put("actionCode", Integer.valueOf(method.getRowIndex()));
		result.put("fieldNames", names);
		return result;
	}

	public EJBHome getEJBHome() throws RemoteException {
		throw new RemoteException("no home interface in this stand-in");
	}

	public Object getPrimaryKey() throws RemoteException {
		throw new RemoteException("a session facade has no primary key");
	}

	public void remove() {
	}

	public Handle getHandle() throws RemoteException {
		throw new RemoteException("no handles in this stand-in");
	}

	public boolean isIdentical(EJBObject obj) {
		return obj == this;
	}
}

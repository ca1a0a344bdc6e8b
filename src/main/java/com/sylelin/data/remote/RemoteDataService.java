/*
 * Remote EJB interface with one call that sends a RowEntry and returns the resulting HashMap.
 */
package com.sylelin.data.remote;

import com.sylelin.assets.exception.WrappedException;
import com.sylelin.framework.RowEntry;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBObject;

public interface RemoteDataService extends EJBObject
{
  public HashMap queryData(RowEntry method)  throws WrappedException,RemoteException;
}

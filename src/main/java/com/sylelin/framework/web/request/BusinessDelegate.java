/*
 * Sends a query row to a remote data service found through ServiceLocator and returns the result
 * map it sends back. A RemoteException is turned into a WrappedException.
 */
package com.sylelin.framework.web.request;

import com.sylelin.assets.exception.WrappedException;
import com.sylelin.framework.util.ServiceLocator;
import com.sylelin.framework.RowEntry;
import com.sylelin.data.remote.RemoteDataService;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;

/**

 * \u5229\u7528EJB\u8fdc\u7a0b\u8fde\u63a5\u670d\u52a1\u5668\u901a\u4fe1

 */

public class BusinessDelegate implements Serializable {

    private RemoteDataService facade;

    public synchronized HashMap execute(RowEntry queryRequest)
            throws WrappedException {
        try {
            // The service is looked up again on every call, so no remote reference is kept between
            // queries. Because execute is synchronized, one delegate runs one query at a time.
            RemoteDataService businessFacade = (RemoteDataService) ServiceLocator.lookup(
                    "com.sylelin.framework.control.ejb",
                    "BusinessFacade");
            return businessFacade.queryData(queryRequest);
        } catch (RemoteException e) {
            // Only the message text of the RemoteException is handed to the WrappedException.
            throw new WrappedException(e.getMessage());
        }
    }

    public synchronized void remove() {
    }
}

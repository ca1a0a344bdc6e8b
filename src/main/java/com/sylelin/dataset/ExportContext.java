/*
 * Returns the shared ExportContext by casting what AccessControl.forLevel() gives back.
 */
package com.sylelin.dataset;

import com.sylelin.access.AccessControl;

public class ExportContext extends AccessControl {

    public static ExportContext getInstance() {
        return (ExportContext) AccessControl.forLevel();
    }

}

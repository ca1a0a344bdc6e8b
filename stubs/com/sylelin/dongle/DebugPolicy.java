// Stand-in for the hardware-dongle layer's DebugPolicy (the dongle driver is not available).
// No dongle is present, so this adds nothing: AccessControl's trial rules apply unchanged.
package com.sylelin.dongle;

import com.sylelin.dataset.ExportContext;

public class DebugPolicy extends ExportContext {
}

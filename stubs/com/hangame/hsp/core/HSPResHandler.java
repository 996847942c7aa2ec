/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.core;

import com.hangame.hsp.HSPResult;

/** Answer of a login call; the stand-in passes null for context and data. */
public interface HSPResHandler {
    void onReceive(Object context, HSPResult result, byte[] data);
}

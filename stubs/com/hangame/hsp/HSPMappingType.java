/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

/** The kind of account a device member is mapped to: HANGAME through auth.mapping, EMAIL through auth.mapping.email. */
public enum HSPMappingType {
    EMAIL,
    HANGAME
}

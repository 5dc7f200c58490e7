package com.draratro.gemstack.core;

/**
 * Identifies an application by its organisation id and application id.
 */
public class CoreAppId
{
    private final int orgId;
    private final int appId;

    public CoreAppId(int orgId, int appId) {
        this.orgId = orgId;
        this.appId = appId;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CoreAppId))
            return false;
        CoreAppId other = (CoreAppId) obj;
        return (orgId == other.orgId) && (appId == other.appId);
    }

    public int hashCode() {
        // orgId in the high bits, appId XORed in; orgId 1 and appId 2 give 0x10002. Equal ids
        // always hash equally.
        return (orgId << 16) ^ appId;
    }

    /**
     * Written as the hexadecimal organisation id and application id, e.g. "7fff0001.4001".
     */
    public String toString() {
        // Hex is unsigned, so a negative organisation id prints as eight digits, e.g. -1 as
        // "ffffffff".
        return Integer.toHexString(orgId) + "." + Integer.toHexString(appId);
    }
}

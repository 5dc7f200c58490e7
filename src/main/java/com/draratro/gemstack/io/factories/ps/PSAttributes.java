package com.draratro.gemstack.io.factories.ps;

import com.draratro.gemstack.core.CoreAppId;
import java.util.Date;

public class PSAttributes
{
    public PSAttributes(int priority, Date expirationDate, CoreAppId owner, int accessRights) {
        throw new UnsupportedOperationException();
    }

    public static PSAttributes getAttributes(String path) {
        throw new UnsupportedOperationException();
    }

    public static boolean setAttributes(PSAttributes attributes, String path) {
        throw new UnsupportedOperationException();
    }

    public Date getExpirationDate() {
        throw new UnsupportedOperationException();
    }

    public void setExpirationDate(Date date) {
        throw new UnsupportedOperationException();
    }

    public int getAccessRights() {
        throw new UnsupportedOperationException();
    }

    public void setAccessRights(int rights) {
        throw new UnsupportedOperationException();
    }

    public int getPriority() {
        throw new UnsupportedOperationException();
    }

    public void setPriority(int priority) {
        throw new UnsupportedOperationException();
    }

    public CoreAppId getOwner() {
        throw new UnsupportedOperationException();
    }
}

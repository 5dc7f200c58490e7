package com.draratro.gemstack.javax.media.protocol.service;

import javax.tv.locator.Locator;

public abstract class DataSource extends javax.media.protocol.DataSource
{
    public void setLocators(Locator[] locators) {
        throw new UnsupportedOperationException();
    }
}

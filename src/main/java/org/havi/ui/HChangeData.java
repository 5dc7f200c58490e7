package org.havi.ui;

public class HChangeData
{
    public Object data;

    public HChangeData(int hint, Object data) {
        throw new UnsupportedOperationException();
    }
}

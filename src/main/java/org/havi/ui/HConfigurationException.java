/*
 * Checked exception thrown by displayImage when its configuration is not the current one.
 */
package org.havi.ui;

public class HConfigurationException extends Exception
{
    public HConfigurationException() {
    }
}

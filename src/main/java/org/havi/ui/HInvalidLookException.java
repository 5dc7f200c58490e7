/*
 * Checked exception with only a no-argument constructor and no message.
 */
package org.havi.ui;

public class HInvalidLookException extends Exception
{
    public HInvalidLookException() {
    }
}

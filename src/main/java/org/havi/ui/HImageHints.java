/*
 * Empty class with no fields or methods; it holds no hints.
 */
package org.havi.ui;

public class HImageHints
{

}

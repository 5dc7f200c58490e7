package org.bluray.ti.selection;

public interface TitleContext
{

}

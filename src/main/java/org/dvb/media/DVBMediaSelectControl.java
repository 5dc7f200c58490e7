package org.dvb.media;

public interface DVBMediaSelectControl
{

}

/*
 * Turns media locators and URLs into connected DataSource objects, and data sources into Players.
 * It builds an ordered list of candidate class names from the protocol or content type and the
 * registered package prefixes. Each candidate is loaded by reflection until one instantiates and
 * initialises without error. The URL and MediaLocator forms of createPlayer first build a data
 * source, then pass it to createPlayer(DataSource), which looks up handler classes. A shared
 * system time base is created on first request and then reused.
 */
package javax.media;

import com.draratro.gemstack.core.CoreAppContext;
import com.draratro.mhpstack.javax.media.AbstractController;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.media.protocol.DataSource;

public final class Manager
{
	private Manager()
	{}

	public static
	DataSource
	createDataSource( MediaLocator source )
		throws IOException, NoDataSourceException
	{
		Vector dsclasses;

		IOException e = null;
		NoDataSourceException ne = null;

		DataSource ds = null;

		boolean found = false;
		int i, count;

		// Passing true makes http and https map to the file data source, along with jar.
		dsclasses = Manager.getDataSourceList( source.getProtocol(), true );

		Class cls = null;

		count = dsclasses.size();
		for( i = 0; i < count && !found; i++ )
		{
			try
			{
				cls = Class.forName((String)dsclasses.elementAt(i));
			} catch( ClassNotFoundException cf ) {
				ne = new NoDataSourceException();
				cls = null;
			}

			if( cls != null )
			{
				try
				{
						// Clearing both errors at each attempt means a later success is returned
						// even if earlier candidates failed.
						e = null;
						ne = null;

						ds = (DataSource)cls.newInstance();
						ds.setLocator( source );
						ds.connect();
						found = true;
				} catch( IOException ex ) {
					ex.printStackTrace();
					e = ex;
				} catch( Throwable nex ) {
					nex.printStackTrace();
					ne = new NoDataSourceException();
				}
			}
		}

		// If loading failed, an IOException from connect is thrown in preference to
		// NoDataSourceException. The candidate list always has at least one entry, so total
		// failure always throws.
		if( e != null )
		{
			throw e;
		}
		if( ne != null )
		{
			throw ne;
		}

		return( ds );
	}

	public static
	DataSource
	createDataSource( URL source )
		throws IOException, NoDataSourceException
	{
		return( Manager.createDataSource( new MediaLocator(source) ) );
	}

	public static
	TimeBase
	getSystemTimeBase()
	{
		if( Manager.systemTimeBase == null )
			Manager.systemTimeBase = new SystemRefTime();

		return( Manager.systemTimeBase );
	}

	public static
	Vector
	getDataSourceList( String protocol )
	{
		return( Manager.getDataSourceList( protocol, false ) );
	}

	private static
	Vector
	getDataSourceList( String protocol, boolean isCreateDS )
	{
		int i, count;
		String base;
		StringBuffer sbpk;
		Vector dsclasses;

		// dripfeed gets one fixed class name and ignores the package prefix list.
		if( protocol.equals("dripfeed") )
		{
			dsclasses = new Vector( 1 );

			dsclasses.addElement( "org.dvb.media.DripFeedDataSource" );
		}
		else
		{
			if( isCreateDS )
			{
				// When creating a data source, http and https are served like jar.
				if(protocol.equals("jar") || protocol.equals("http") || protocol.equals("https"))
					protocol = "file";
			}
			else
			{
				if(protocol.equals("jar"))
					protocol = "file";
			}
			Vector packages = PackageManager.getProtocolPrefixList();
			count = packages.size();
		
			dsclasses = new Vector( count+1 );

			// With protocol "http", isCreateDS true and one prefix "pkg", the list is
			// "media.protocol.file.DataSource", then "pkg.media.protocol.file.DataSource".
			dsclasses.addElement( "media.protocol."+protocol+".DataSource" );
		
			sbpk = new StringBuffer( ".media.protocol."+protocol+".DataSource" );

			for( i = 0; i < count; i++ )
			{
				base = (String)packages.elementAt(i);
			
				dsclasses.addElement( base+sbpk.toString() );
			}
		}
	
		return( dsclasses );
	}

	public static
	Vector
	getHandlerClassList( String type )
	{
		int i, count;
		String base;
		String subpath;
		StringBuffer sbpk;
		Vector p, dsclasses;

		// The drip content type maps to subpath "dripfeed". At three specific screen sizes an
		// empty list is returned, so createPlayer(DataSource) throws NoPlayerException.
		if( type.equals("video/dvb.mpeg.drip") )
		{
			type = "dripfeed";

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			if((screenSize.equals(new Dimension(0x780, 0x438))) ||
				(screenSize.equals(new Dimension(0x3c0, 0x21c))) ||
				(screenSize.equals(new Dimension(0x500, 0x2d0))))
			{
				p = new Vector( 0 );
				return( p );
			}
		}
		subpath = type;

		p = PackageManager.getContentPrefixList();
		count = p.size();

		dsclasses = new Vector( count+1 );

		// The unprefixed candidate ends in "Handler", while prefixed ones end in "Player". For
		// "dripfeed" with prefix "pkg": "media.content.dripfeed.Handler", then
		// "pkg.media.content.dripfeed.Player".
		dsclasses.addElement( "media.content."+subpath+".Handler" );
	
		sbpk = new StringBuffer( ".media.content."+subpath+".Player" );

		for( i = 0; i < count; i++ )
		{
			base = (String)p.elementAt(i);
	
			dsclasses.addElement( base+sbpk.toString() );
		}

		return( dsclasses );
	}

	public static
	Player
	createPlayer( URL source )
		throws IOException, NoPlayerException
	{
		DataSource ds = null;

		try
		{
			ds = Manager.createDataSource( source );
		} catch( IOException e ) {
			e.printStackTrace();
			throw e;
		} catch( Throwable ne ) {
			ne.printStackTrace();
			throw new NoPlayerException();
		}

		return( Manager.createPlayer(ds) );
	}

	public static
	Player
	createPlayer( MediaLocator source )
		throws IOException, NoPlayerException
	{
		DataSource ds = null;

		try
		{
			ds = Manager.createDataSource( source );
		} catch( IOException e ) {
			e.printStackTrace();
			throw e;
		} catch( Throwable ne ) {
			ne.printStackTrace();
			throw new NoPlayerException();
		}
		return( Manager.createPlayer(ds) );
	}

	public static
	Player
	createPlayer( DataSource source )
		throws IOException, NoPlayerException
	{
		boolean found = false;
		int i, count;
		Player p = null;
		Class cls = null;
		Vector handlers;
		String handler;
		// Starts non-null so an empty handler list, such as a null content type, ends in
		// NoPlayerException.
		NoPlayerException ne = new NoPlayerException();

		String type = source.getContentType();

		if( type != null )
			handlers = Manager.getHandlerClassList( type );
		else
			handlers = new Vector( 0 );

		count = handlers.size();
		for( i = 0; i < count && !found; i++ )
		{
			handler = (String)handlers.elementAt(i);

			try
			{
				cls = Class.forName(handler);
			} catch( ClassNotFoundException cf ) {
				ne = new NoPlayerException();
				cls = null;
			}

			if( cls != null )
			{
				try
				{
					// Cleared before instantiating so a successful candidate is returned. Any
					// failure sets it again and the loop tries the next class.
					ne = null;

					p = (Player)cls.newInstance();
					p.setSource(source);

					// Players for "service" content get the system context; others get the current
					// one. A handler that is not an AbstractController fails the cast, and that
					// candidate is skipped.
					if(source.getContentType().equals("service")){
						((AbstractController)p).setContext(CoreAppContext.systemContext);
					}
					else{
						((AbstractController)p).setContext(CoreAppContext.getContext());
					}
					found = true;
				} catch( Throwable ex ) {
					ex.printStackTrace();
					ne = new NoPlayerException();
				}
			}
		}

		if( ne != null )
		{
			throw ne;
		}

		return( p );
	}

	private static TimeBase systemTimeBase;

	public static final String UNKNOWN_CONTENT_NAME = "unknown";
}

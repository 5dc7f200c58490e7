package javax.tv.service.selection;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Use this permission class to control which applications can access
 * other applications' ServiceContext.
 */
public final class ServiceContextPermission extends BasicPermission
{

    /**
     * Creates a new ServiceContextPermission with the specified target and actions.
     * An actions value of "*" makes the permission apply to all ServiceContexts;
     * any other value restricts it to the ServiceContexts of the caller's application.
     *
     * @param target the name of the permission target.
     * @param actions "*" for all ServiceContexts, otherwise only the caller's own.
     *
     * @throws java.lang.NullPointerException if any argument is <tt>null</tt>.
     */
    public ServiceContextPermission(String target, String actions) 
    {
	super(target);
	
	// Any actions string other than exactly "*" makes the permission own-context only. A null
	// actions value throws NullPointerException here.
	this.context_free = actions.equals( "*" );
    }



    /**
     * Reports whether this ServiceContextPermission grants a specified permission.
     *
     * @param p is the <tt>Permission</tt> object being tested.
     *
     * @throws java.lang.NullPointerException if <code>p==null</code>.
     *
     * @returns <tt>true</tt> if <code>p</code> is granted; <tt>false</tt> otherwise.
     */
    public boolean implies(Permission p) 
    {
	if (p == null)
	{
	    throw new NullPointerException("javax.tv.service.selection.ServiceContextPermission.implies(java.security.Permission p): p==null");
	}
	
	// BasicPermission.implies requires the same class and a matching name, possibly through a
	// wildcard. That guarantees the cast below succeeds.
	boolean same_name = super.implies(p);

	if (same_name)
	{
			ServiceContextPermission que_permission = (ServiceContextPermission)p;

	    // If this permission is context-free, or
	    // que permission is context-specific, all is well, if they share the same name
	    // (same_name is true).
	    
	    return( isContextFree() || !que_permission.isContextFree() );
	}
	else
	{
	    return( false );
	}
    }





  /**
   * Checks two ServiceContextPermission objects for equality.  Checks that <code>obj</code>'s class is the same as this ServiceContextPermission's class and confirms that the target and actions are the same.  Overrides the <code>equals()</code> method in <code>BasicPermission</code>.
   *
   * @param obj is the ServiceContextPermission object to test for equality with this ServiceContextPermission object.
   *
   * @returns true if the target and actions in <tt>obj</tt> are the same as the target and actions in this ServiceContextPermission object; false otherwise.
   */
  public boolean equals(Object obj) 
  {
		// The superclass comparison covers class and name, and the actions flag is compared after
		// it. Equal permissions still hash alike because the flag is left out of the hash code.
		boolean same_superclass = super.equals(obj);
		
		if (same_superclass)
		{
				ServiceContextPermission another = (ServiceContextPermission)obj;

			return( isContextFree() == another.isContextFree() );
		}
		else
		{
		    return( false );
		}
  }




  /**
   * Returns a hash code for this permission object.  Overrides the <code>hashCode()</code> method in <code>BasicPermission</code>.
   *
   * @returns a hash code value for this object.
   */
    public int hashCode() 
    {
			// This value is unused. The hash depends only on the name.
			final int result = 0;
			return( super.hashCode() );
    }





  /**
   * Returns a description of this permission.  Overrides the <code>getActions()</code> method in <code>BasicPermission</code>.
   *
   * @returns "*" if this permission is context-free, "own" otherwise.
   */
    public String getActions() 
    {
			// The constructor accepts any string, but only "*" or "own" is reported, so different
			// non-"*" inputs compare equal.
			return( isContextFree() ? "*" : "own" );
    }




  /**
   * Returns whether this permission applies to all ServiceContexts.
   *
   * @returns <tt>true</tt> if this permission is context-free; <tt>false</tt> otherwise.
   */
    private boolean isContextFree()
    {
			return( context_free );
    }




  /**
   * Returns a new PermissionCollection for storing ServiceContextPermissions.  Overrides the <code>newPermissionCollection()</code> method in <code>BasicPermission</code>.
   *
   * @returns a new ServiceContextPermissionCollection.
   */
    public PermissionCollection newPermissionCollection() 
    {
			// The new collection keeps a reference to this permission but never reads it.
			return( new ServiceContextPermissionCollection(this) );
    }


    // Private fields.

	    // Is this permission context-free, or
	    // are we referring to only those ServiceContexts
	    // associated with our application?
    private boolean context_free;
		



    /**
     * A private subclass to store ServiceContextPermissions.
     */
    static class ServiceContextPermissionCollection extends PermissionCollection 
    {

			/**
			* Create an empty ServiceContextPermissionCollection.
			*/
			public ServiceContextPermissionCollection(ServiceContextPermission instantiatedServiceContextPermission) 
			{
					this.owner = instantiatedServiceContextPermission;
					// Entries are keyed by name, so adding a second permission with the same name
					// replaces the first, including its actions flag.
					permissions = new Hashtable(11);
			}




			/**
			* Adds a permission to this permission collection.
			*
			* @param permission - the Permission object to add.
			*
			* @exception IllegalArgumentException - if the permission is not a ServiceContextPermission.
			*
			* @exception SecurityException - if this PermissionCollection object has been marked readonly.
			*/
			public void add(Permission permission) 
			{
					if (!(permission instanceof ServiceContextPermission))
					{
							throw new IllegalArgumentException("invalid permission: "+permission);
					}
					
					if (isReadOnly())
					{
							throw new SecurityException("read only PermissionCollection");
					}

					ServiceContextPermission service_context_permission = (ServiceContextPermission)permission;
					
					// The first added permission fixes the accepted class. Once the collection
					// holds entries, any permission of a different class is rejected.
					if (permissions.size() == 0)
							permClass = service_context_permission.getClass();
					else if (service_context_permission.getClass() != permClass)
							throw new IllegalArgumentException("invalid permission: "+permission);
					
					permissions.put(service_context_permission.getName(), permission);
			}



			/**
			*
			* Checks to see if this object's PermissionCollection implies the permissions expressed in the Permission object.  Returns true if the combination of permissions in the PermissionCollection imply the specified permission.
			*
			* @param permission - the Permission object to compare
			*
			* @return true if "permission" is a proper subset of a permission in the set; false if not.
			*/
			public boolean implies(Permission permission)
			{
					if (!(permission instanceof ServiceContextPermission))
							return( false );
					
					ServiceContextPermission que_permission = (ServiceContextPermission)permission;
					
					// If nothing was ever added, permClass is null and every query returns false.
					if (que_permission.getClass() != permClass)
							return( false );
					
					String que_name = que_permission.getName();
					
					// Try to find the exact permission.
					
					ServiceContextPermission this_permission = (ServiceContextPermission)permissions.get(que_name);
					
					// An exact-name entry is decisive. If it does not imply the request, wildcard
					// prefixes are never consulted.
					if (this_permission != null)
					{
							// Let the permission do the job.
							
							return( this_permission.implies(que_permission) );
					}
					else 
					{
							// Look for a wildcard permission on a prefix of the
							// permission's name. E.g., if que_permission is "a.b.c",
							// look for "a.b.*", then "a.*".
							
							int qualifier_index = que_name.length() - 1;
							
							// The search walks from the longest dotted prefix to the shortest. For
							// "a.b.c" it tries "a.b.*" and then "a.*". The first wildcard found
							// decides the result, even if it does not grant the request. A bare
							// "*" entry is looked up last, for any name.
							while ((qualifier_index = que_name.lastIndexOf(".", qualifier_index)) != -1)
							{
									// See if this prefix wildcard is in the permissions hash.
									
									que_name = que_name.substring(0, qualifier_index+1)+"*";
									
									ServiceContextPermission perm = (ServiceContextPermission)permissions.get(que_name);
									
									if (perm != null)
									{
											// Perhaps. Let the permission do the job.
									
											return( perm.implies(que_permission) );
									}
									
									// The qualifer_index-- and continue..
									
									qualifier_index--;
							}
									
							ServiceContextPermission all = (ServiceContextPermission)permissions.get("*");
							
							// No match.  The permission collection cannot imply que_permission.
							
							return( all != null && all.implies(que_permission) );
					}
			}



			/**
			* Returns an enumeration of all the ServiceContextPermission objects
			* in the ServiceContextPermissionCollection.
			*
			* @return an enumeration of all the ServiceContextPermission objects.
			*/
			public Enumeration elements()
			{
					return( permissions.elements() );
			}




			// Private fields.

			// All permissions in the permission collection.

			private Hashtable permissions;

	    // The object ServiceContextPermission for which this
	    // object implements security services.
	    
			private final ServiceContextPermission owner;

	    // All permissions must be of the same class.
	    
			private Class permClass;
			
    } // End of ServiceContextPermissionCollection class.


} // end of ServiceContextPermission class.

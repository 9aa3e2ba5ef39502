/*
 * Client for a dispatcher that launches servers without a pool. logon authenticates against
 * host:port and yields a client ID. createSession builds session tokens locally, and
 * getServerToken launches and connects a server on a cache miss and caches its token. getRef and
 * getRefbyFactory resolve CORBA references on that server. Session, server-token and reference
 * calls throw code 0 unless logged on. Server tokens and IDL references are shared through hash
 * tables with hand-kept counts: each get raises a count, and each release lowers it but never
 * below zero. After construction these tables are read and written only inside synchronized
 * methods.
 */
package com.lanvebex.pprdispatcherjclient.pprdjcunpooledservices;

import com.lanvebex.catweb.base.catlet.model.CATFactoryIDL;
import com.lanvebex.catweb.base.catlet.model.CATGlobalFactoryIDL;
import com.lanvebex.catweb.base.util.ServerAuthenticationServices;
import com.lanvebex.catweb.base.util.ServerConnectionServices;
import com.lanvebex.catweb.base.util.Trace;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.CATUUID;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.Context;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.CorbaNarrower;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.DispatcherException;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.DispatcherServices;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.IntHolder;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerToken;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.SessionToken;

import java.sql.Timestamp;
import java.util.Hashtable;

public class DispatcherServicesUnPooledImpl implements DispatcherServices
{
	/** Trace context. */
	private static Trace _trace = Trace.getInstance("DispatcherServicesUnPooledImpl");

   /**
    * Carries a dispatcher error code together with the failure reason taken from a service result
    * table. getMessage returns that reason, which is null when the table held neither a Reason nor
    * an Exception entry.
    */
   static class UnpooledDispatcherException extends DispatcherException {
       
       private String reason;
       
       public UnpooledDispatcherException(int code,String reason) {
           super(code);
           this.reason = reason;
       }

       @Override
       public String getMessage() {
           return reason;
       }
   }	
   
	/** Indicates Logon status. */
	protected boolean _isLoggedOn=false;

	/** ClientID for this connection. */
	protected String _clientID=null;
	
	/**
	 * host:port string passed to every authentication and connection service call.
	 */
	private String _hostport=null;
	private String _host=null;
	private int _port=0;
	/**
	 * Identifier bytes from CATUUID, made once per instance and put into each session token
	 * created here.
	 */
	private byte[] _uuid=null;
	
   /** Stores servers (instances of ServerToken). Key is "stoken id:shellname" */
   protected Hashtable _sessionshellToServer=null;
   
   /*
* Stores IDL server references collection
* key is server ID+Skeleton name
* IDL Server reference of type Object
*/
   private Hashtable _IDLServToRefColl=null;

/*
* Stores IDL server references collection
* key is the IDL Server reference
* value is server ID+Skeleton name
*/
   private Hashtable _refToIDLServColl=null;

/*
* Stores an IntHolder counter per IDL reference
*/
   private Hashtable _refToRefCountColl=null;

   /** Stores a counter for IntHolder per server id 
*/
   private Hashtable _serverIDRefCountColl=null;
/* default number of bind
*/
   private static final int MAXBINDS=100;



/* number of bind
*/
	private static int maxbinds=MAXBINDS;

   /** Constructor */
   public DispatcherServicesUnPooledImpl(String iHost, int iPort)
   {

        // Each construction rereads PPRDCC_MAX_BIND into the static maxbinds, so the latest value
        // applies to later server connections of every instance. A non-numeric value makes
        // parseInt throw NumberFormatException.
        String maxbinds_str = System.getProperties().getProperty(
            "PPRDCC_MAX_BIND",
            String.valueOf(MAXBINDS));
        maxbinds = Integer.parseInt(maxbinds_str);
	
	// Negative values fall back to the default of 100; zero is kept as given.
	if(maxbinds < 0)
		maxbinds = MAXBINDS;
		
      _trace.println("  INFO: Constructor with host: <" +iHost+ "> and port=: <" +iPort+ ">");
      _hostport = iHost +":"+ iPort;
      _host = iHost;
      _port = iPort;
      
      // Initialize tables:
      if( null == _sessionshellToServer)   _sessionshellToServer = new Hashtable();
      // The fields start null, so these checks always create fresh tables for each instance.
      if( null == _IDLServToRefColl)       _IDLServToRefColl = new Hashtable();
      if( null == _refToIDLServColl)       _refToIDLServColl = new Hashtable();
      if( null == _refToRefCountColl)      _refToRefCountColl = new Hashtable();
      if( null == _serverIDRefCountColl)   _serverIDRefCountColl = new Hashtable();
      
      _uuid = new CATUUID().getAsBytes();
   }

   public void logon(String iUser, String iCreds) throws DispatcherException
   {
      _trace.println("  INFO: logon with user: <" +iUser+ ">");
  	 
      // Filled by the authentication call with failure details under the keys Reason or Exception.
      Hashtable l_returnValue = new Hashtable();
      // A null client ID means failure. The flag is set on both outcomes, so a failed logon on a
      // logged-on instance leaves it logged off with a null client ID.
      _clientID = ServerAuthenticationServices.authenticate(_hostport, iUser, iCreds, l_returnValue);

      if(_clientID != null){
         _isLoggedOn = true;
	     _trace.println("    authentication successfull for user: <" +iUser+ ">");
         _trace.println("    -> clientID: <" +_clientID+ ">");
      } else {
         _isLoggedOn = false ;
 	     _trace.println("    authentication failed for user: <" +iUser+ ">");
         String reason = (String) l_returnValue.get ("Reason");

         // Falls back to the Exception entry when no Reason was given; the thrown code 1 carries
         // whichever was found, possibly null.
         if (reason == null) reason = (String) l_returnValue.get ("Exception");
 		throw new UnpooledDispatcherException(1,reason);
	  }

   }

   public void logoff() throws DispatcherException
   {
      _trace.println("  logoff");
      // Disconnects using the current client ID, which is still null if no logon has succeeded.
      ServerConnectionServices.disconnectClient(_hostport, _clientID,true);
      _isLoggedOn = false ;
      _clientID = null;
   }

   public boolean isLoggedOn() throws DispatcherException
   {
      _trace.println("  isLoggedOn");
      return(_isLoggedOn);   
   }

   /**
    * Both pool hooks are final no-ops; this implementation keeps nothing to start or stop.
    */
   public final void startPool() throws DispatcherException
   {
      //Nothing to do here
   }
   
   public final void stopPool() throws DispatcherException
   {
      //Nothing to do here
   }

   public SessionToken createSession(Context iContext, int iLifeTime)
      throws DispatcherException
   {
      SessionToken l_returnValue = null;

      _trace.println("  INFO: createSession with ContextId: <" +iContext.getContextId()+ ">");
      if (!_isLoggedOn)
      {
         throw new DispatcherException(0);
      }

      // Nothing is stored here. The token carries the context bytes, this instance's UUID bytes,
      // its creation time as Timestamp text, and the caller's lifetime.
      l_returnValue = new SessionToken( this, iContext.getAsBytes(), _uuid, new Timestamp(System.currentTimeMillis()).toString(), iLifeTime );
      
      _trace.println("  INFO: SessionToken is created : <" +l_returnValue.toString()+ ">");   
	  
      return l_returnValue;
   }

   public void deleteSession(SessionToken iSessionToken) throws DispatcherException
   {
      _trace.println("  INFO: deleteSession with SessionToken: <" +iSessionToken.getSessionTokenId()+ ">");
      // Only the logon check runs; server tokens cached under this session's keys stay in the
      // table.
      if (!_isLoggedOn)
      {
         throw new DispatcherException(0);
      }	  
   }

   public synchronized ServerToken getServerToken (SessionToken iSessionToken,
                                                   String iShell,
                                                   String[] iArgs,
                                                   int iDSMMode,
                                                   int iDSDocNotification) throws DispatcherException
   {
      // Plain requests reuse a cached token for the same session and shell instead of launching
      // another server.
      return(getNewServerToken (iSessionToken, iShell, iArgs, iDSMMode, iDSDocNotification, false));
   
   }

   // When forceServerID is set, an already known server for the session/shell is rejected
   protected final synchronized ServerToken getNewServerToken (SessionToken iSessionToken,
                                                   String iShell,
                                                   String[] iArgs,
                                                   int iDSMMode,
                                                   int iDSDocNotification,
                                                   boolean forceServerID) throws DispatcherException
   {
      ServerToken l_returnValue = null;
      _trace.println("  INFO: getServerToken for SessionToken: <" +(null == iSessionToken ? null : iSessionToken.getSessionTokenId())+ ">"+" and shell: <" +iShell+ ">");
      if (!_isLoggedOn)
      {
         throw new DispatcherException(0);
      }
      
      if(null == iSessionToken)
        {
        _trace.println("  INFO: getServerToken: iSessionToken is null!");
        throw new DispatcherException(12);
        }

   // The key joins the session token ID and shell with a colon: session S1 and shell SH give
   // S1:SH. The release methods rebuild the same format to remove it.
   String sessionshellKey = iSessionToken.getSessionTokenId()+":"+iShell;
   
//
// Search on session/shell
//
   
   l_returnValue = (ServerToken)_sessionshellToServer.get(sessionshellKey);
   
   // Forced requests reject a cached token with code 12 rather than sharing it.
   if(forceServerID && null != l_returnValue)
	   throw new DispatcherException(12);

   if( null == l_returnValue)
        {      
		Hashtable errMessages = new Hashtable();		 		
		// On a cache miss a new server is launched for this client. A failure comes back as a null
		// ID plus entries in errMessages, which become code 9.
		String serverId= ServerConnectionServices.launchServer(iShell, iArgs, _hostport, _clientID, errMessages);
             
		if(serverId == null ){
             String reason = (String) errMessages.get ("Reason");
             if (reason == null) reason = (String) errMessages.get ("Exception");
		throw new UnpooledDispatcherException(9,reason);
		}
		else
		{
                 _trace.println("  -> available server fetched with ServerID: <" +serverId+ ">");
                 // The token ID is the session ID followed directly by the server ID, with no
                 // separator. The token gets a lifetime value of 3600.
                 String l_SessionTokenServerId = iSessionToken.getSessionTokenId()+serverId;
                 l_returnValue = new ServerToken(l_SessionTokenServerId, iSessionToken, serverId, _host, _port, iShell, iArgs, new Timestamp(System.currentTimeMillis()).toString(), 3600L );
    			
                 _trace.println("    Connect to server <" +serverId+ ">");
                 // The connection uses the current static maxbinds and happens before the token is
                 // cached and counted, so if it throws nothing is stored.
                 ServerConnectionServices.connectServer(serverId, maxbinds, _hostport);
                 _trace.println("    Server: <" +serverId+ "> READY");
		} 
					
		//
        // Put Server Token with this key on session/shell
        //
        _sessionshellToServer.put(sessionshellKey, l_returnValue);
        IntHolder l_Counter = null;
		// Counts the session/shell tokens that use this server ID. A new ID starts at 1, and
		// forceReleaseServerToken lowers the count.
		l_Counter = (IntHolder)_serverIDRefCountColl.get(serverId);
		if(null == l_Counter)
		{
		
		  l_Counter = new IntHolder();
		  l_Counter._intValue=1;
		  _serverIDRefCountColl.put(serverId,l_Counter);
		}
		else
		{
		  l_Counter._intValue++; 
		}   
		} 
	// This runs for both cached and new tokens, so each successful get needs one matching
	// releaseServerToken.
	l_returnValue.addRef();
	return l_returnValue;
   }
 
   public synchronized void releaseServerToken (ServerToken iServerToken) throws DispatcherException
   {
      _trace.println("  INFO: releaseServerToken with ServerToken: <" +(null == iServerToken ? null : iServerToken.getServerId())+ ">");
      if (!_isLoggedOn)
      {
         throw new DispatcherException(0);
      }

      if(null == iServerToken)
        {
        _trace.println("  INFO: releaseServerToken: iServerToken is null!");
        throw new DispatcherException(12);
        }
	 // Lowers the token's own count. Once that count is zero or below, the token leaves the cache.
	 iServerToken.release();
	 if(0 >= iServerToken.refCount() )
	 	forceReleaseServerToken(iServerToken);
	 	
   }

/**
 * Drops the session/shell entry and lowers the per-server counter whatever the token's own count
 * is. It can also be called directly, and it leaves the IDL reference tables untouched.
 */
public synchronized void forceReleaseServerToken (ServerToken iServerToken) throws DispatcherException
   {
      _trace.println("  INFO: forceReleaseServerToken with ServerToken: <" +iServerToken.getServerId()+ ">");
      if (!_isLoggedOn)
      {
         throw new DispatcherException(0);
      }

      IntHolder l_Counter=null;

	String sessionshellKey = iServerToken.getSessionToken().getSessionTokenId()+":"+iServerToken.getShellName();
	// Remove from table:
	_sessionshellToServer.remove(sessionshellKey);

      //Updating per server id IntHolder
      String l_serverID=iServerToken.getServerId();
      l_Counter = (IntHolder)_serverIDRefCountColl.get(l_serverID);
      if(null != l_Counter)
      {
        // The counter stays at zero or above even if a server's tokens are released more often
        // than they were counted.
        if( 0 < l_Counter._intValue ) l_Counter._intValue--;
      }  
}
   public synchronized Object getRefbyFactory (ServerToken iServerToken, String iSkelName, String iLibName, CorbaNarrower iCorbaNarrower) throws DispatcherException
   {
	   _trace.println("  INFO: getRefbyFactory for ServerToken: <" +(null == iServerToken ? null : iServerToken.getServerId())+ ">\n"+
	   "         - Skeleton     : <" +iSkelName+ ">\n"+
	   "         - LibName      : <" +iLibName+ ">\n"+
	   "         - CorbaNarrower: <" +iCorbaNarrower+ ">");
	      if (!_isLoggedOn)
	      {
	         throw new DispatcherException(0);
	      }
	      
	      if(null == iServerToken)
	        {
	        _trace.println("  INFO: getRefbyFactory: iServerToken is null!");
	        throw new DispatcherException(12);
	        }


     CATGlobalFactoryIDL l_GlobalFactory = null;
     CATFactoryIDL l_Factory             = null;
     Object        l_Object              = null;

     // The global factory is itself resolved through getRef under this class name, so it is cached
     // and counted like any other reference.
     String s_CATGlobalFactoryIDL = "com.lanvebex.catweb.base.catlet.model.CATGlobalFactoryIDL";
     try
     {
         Object ref = null;
         // The key is the server ID and skeleton name joined without a separator: SRV7 and Skel
         // give SRV7Skel. getRef uses the same key space, so a reference cached by either method
         // is returned by both.
         ref = _IDLServToRefColl.get(iServerToken.getServerId()+iSkelName);
         if(null == ref)
         {
                 // getRef raises the factory's count here; the finally block lowers it again.
                 l_GlobalFactory = (CATGlobalFactoryIDL)getRef(iServerToken, s_CATGlobalFactoryIDL);                                    
                 if(null == l_GlobalFactory)
                 {
                     _trace.println("  INFO: getRefbyFactory: l_GlobalFactory is null!");
                     throw new DispatcherException(12);
                 }
                     
       
                      l_Factory = l_GlobalFactory.createFactory(iSkelName,iLibName);
                 if (null == l_Factory)
                 {
                     _trace.println("  INFO: getRefbyFactory: l_Factory is null!");
                     throw new DispatcherException(12);
                 }
     
               // The narrower turns the factory into the typed object. Without one the call fails
               // with code 11, after the factory has already been created.
               if (null != iCorbaNarrower)
               {

                      l_Object = iCorbaNarrower.create_from_factory(l_Factory);
               }
               else
               {
                   _trace.println("  INFO: getRefbyFactory: Corba Narrower is null!");
                   throw new DispatcherException(11);
               }
             
               if (null == l_Object)
               {
                     _trace.println("  INFO: getRefbyFactory: l_ref is null!");
                     throw new DispatcherException(12);
               }
               
               
        //
        // Put Server Reference in server reference collection.
        //
        _IDLServToRefColl.put(iServerToken.getServerId()+iSkelName, l_Object);
        _refToIDLServColl.put(l_Object, iServerToken.getServerId()+iSkelName);
        //
        // Initialize reference counter to 1
        //
        IntHolder l_Counter = new IntHolder();
        // A newly stored reference starts at count 1 for this caller.
        l_Counter._intValue=1;
        _refToRefCountColl.put(l_Object,l_Counter);
         }
         else
         {
        
             IntHolder l_ref_counter = (IntHolder)_refToRefCountColl.get(ref);
            
             // A cached object found without a counter is returned without counting.
             if (null != l_ref_counter) l_ref_counter._intValue++;
             l_Object = ref;
		 }      
      _trace.println("       -> IDL reference: <" +l_Object+ ">");
      IntHolder l_Counter = (IntHolder)_refToRefCountColl.get(l_Object);
      _trace.println("              refcount : <" +l_Counter._intValue+ ">");
      return l_Object;
     }
     finally
     {
        // Runs on success and on any exception thrown after the factory was resolved, balancing
        // getRef's increment. On a cache hit no factory was fetched, so nothing is released.
        if (null != l_GlobalFactory) releaseRef(l_GlobalFactory);
     }
   }


   public synchronized Object getRef(ServerToken iServerToken, String iSkelName) throws DispatcherException
   {
      _trace.println("  INFO: getRef for ServerToken: <" +(null == iServerToken ? null : iServerToken.getServerId())+ ">"+ " - IdlClassName: <" +iSkelName+ ">");
     if (!_isLoggedOn)
      {
         throw new DispatcherException(0);
      }

      if(null == iServerToken)
        {
          _trace.println("  INFO: getRef: iServerToken is null!");
          throw new DispatcherException(12);
        }

     Object ref = null;

     ref = _IDLServToRefColl.get(iServerToken.getServerId()+iSkelName);  


    if(null == ref)
    {
      // Only a cache miss asks the server to resolve the object; a null result means it could not
      // be found and gives code 12.
      ref = ServerConnectionServices.resolveCorbaObject( iServerToken.getServerId(), _hostport, iSkelName);
   
      if(null == ref)
      {
          _trace.println(" INFO getRef for ServerToken: <" +iServerToken.getServerId()+ ">"+ " - IdlClassName: <" +iSkelName+ ">" + " is null ");
          throw new DispatcherException(12);
      }
      
      
     //
     // Put Server Reference in server reference collection.
     //
      _IDLServToRefColl.put(iServerToken.getServerId()+iSkelName, ref);
      _refToIDLServColl.put(ref, iServerToken.getServerId()+iSkelName);
      //
      // Initialize reference counter to 1
      //
      IntHolder l_Counter = new IntHolder();
      l_Counter._intValue=1;
      _refToRefCountColl.put(ref,l_Counter);

   }
   else
   {
      IntHolder l_Counter = (IntHolder)_refToRefCountColl.get(ref);
      // Each hit adds one holder, which callers balance with releaseRef.
      if (null != l_Counter) l_Counter._intValue++;
   }
   _trace.println("       -> IDL reference: <" +ref+ ">");
   IntHolder l_Counter = (IntHolder)_refToRefCountColl.get(ref);
   _trace.println("              refcount : <" +l_Counter._intValue+ ">");
   return ref;

} 

 public synchronized void releaseRef(Object iRef) throws DispatcherException
 {
     _trace.println("  INFO: releaseRef on: <" +iRef+ ">");
     if (!_isLoggedOn)
     {
        throw new DispatcherException(0);
     }

            // Null or unknown references are ignored. A known count is lowered but never below
            // zero, and its entries stay in all tables, so a later getRef returns the same object
            // and counts up from zero again.
            if(null != iRef) 
      {
        IntHolder l_Counter = (IntHolder)_refToRefCountColl.get(iRef);     
		  if(null !=  l_Counter)
          {
            _trace.println("              refcount : <" +l_Counter._intValue+ ">");
            if( 0 < l_Counter._intValue)   
            {
              l_Counter._intValue--;

                     }
          }
      }
 }
   
   

}

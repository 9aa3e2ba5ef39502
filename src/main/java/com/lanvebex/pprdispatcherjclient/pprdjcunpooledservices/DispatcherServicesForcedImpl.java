/*
 * Wraps the unpooled dispatcher client so that it keeps the user and credentials of the last
 * successful logon, and uses them to log on again when a server token is requested while logged
 * off. Server tokens are always requested with forcing on. A session and shell pair that already
 * has a cached token is therefore refused with code 12. releaseServerToken drops that pair from
 * the table after each release the superclass accepts, whatever count the token still has.
 */
package com.lanvebex.pprdispatcherjclient.pprdjcunpooledservices;

import com.lanvebex.catweb.base.util.Trace;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.DispatcherException;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerToken;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.SessionToken;

public class DispatcherServicesForcedImpl extends DispatcherServicesUnPooledImpl
{   
   private static Trace _trace = Trace.getInstance ("DispatcherServicesForcedImpl");
 
   // Data members added:
   private String _user;
   private String _cred;
 
   // constructor
   public DispatcherServicesForcedImpl (String iHost, int iPort)
     {
     // Turns on the connection, authentication and unpooled-service trace contexts at level 100
     // each time an instance is built.
     super(iHost, iPort);
     	// Debug traces
     	Trace.getInstance("ServerConnection").setActive(true);
     	Trace.getInstance("ServerConnection").setLevel(100);
     	Trace.getInstance("ServerAuthentication").setActive(true);
     	Trace.getInstance("ServerAuthentication").setLevel(100);
     	Trace.getInstance("DispatcherServicesUnPooledImpl").setActive(true);
     	Trace.getInstance("DispatcherServicesUnPooledImpl").setLevel(100);
     }
 
    public void logon(String iUser, String iCreds) throws DispatcherException
      {
      // Credentials are stored only after the superclass logon returns, so a failed logon throws
      // first and the previous pair is kept.
      super.logon(iUser,  iCreds);

      // and we add the credentials
      _user = iUser;
      _cred = iCreds;
      }
 
    public void logoff()throws DispatcherException
      {
      // clear credentials
      _user = "";
      _cred = "";
      super.logoff();
      }
 
    public boolean isLoggedOn()throws DispatcherException
     {
     _trace.println("  isLoggedOn");
	 return(_isLoggedOn);   
     }
 
    public synchronized ServerToken getServerToken (SessionToken iSessionToken,
                                                  String iShell,
                                                  String[] iArgs,
                                                  int iDSMMode,
                                                  int iDSDocNotification) throws DispatcherException
     {
	 if (!_isLoggedOn || _clientID==null )  
	 {
	 // Before the first good logon and after logoff this is true, so the call throws code 0 instead of logging on again.
	 if (null == _user || _user == "")
	   {
	   // Unknown credentials. Throw exception
	   throw new DispatcherException(0);
	   }
	 else
	   {
	   // Logon using the credentials transmitted to the superclass
	   logon(_user, _cred);
	   }
	 }
 
     // Passing true makes an already cached token for this session and shell an error instead of
     // being shared.
     return(getNewServerToken(iSessionToken, iShell, iArgs, iDSMMode, iDSDocNotification,true));
 
	}
	   
	public synchronized void releaseServerToken (ServerToken iServerToken) throws DispatcherException
	{
	super.releaseServerToken(iServerToken);
		
	String serverTokenKey = iServerToken.getSessionToken().getSessionTokenId()+":"+iServerToken.getShellName();

	// Remove from table:
	_sessionshellToServer.remove(serverTokenKey);
	}
}

/*
 * Records one launched server and counts its holders; every field but the count is final and set
 * once by the constructor. The count methods are synchronized, so holders on different threads
 * read and change one value.
 */
package com.lanvebex.pprdispatcherjclient.pprdjcservices;

/** A server launched for a session and shell, with the count of its holders. */
public class ServerToken
{
   private final String _serverTokenId;
   private final SessionToken _sessionToken;
   private final String _serverId;
   private final String _host;
   private final int _port;
   private final String _shellName;
   private final String[] _args;
   private final String _creationDate;
   private final long _lifeTime;
   /**
    * Starts at 0; in the tests each getServerToken call adds one, so two calls give 2.
    */
   private int _refCount = 0;

   public ServerToken(String iServerTokenId, SessionToken iSessionToken, String iServerId, String iHost, int iPort,
                      String iShellName, String[] iArgs, String iCreationDate, long iLifeTime)
   {
      _serverTokenId = iServerTokenId;
      _sessionToken = iSessionToken;
      _serverId = iServerId;
      _host = iHost;
      _port = iPort;
      _shellName = iShellName;
      // The array is stored as given, so later changes to the caller's array show through here.
      _args = iArgs;
      _creationDate = iCreationDate;
      _lifeTime = iLifeTime;
   }

   public SessionToken getSessionToken()
   {
      return _sessionToken;
   }

   public String getServerId()
   {
      return _serverId;
   }

   public String getShellName()
   {
      return _shellName;
   }

   public synchronized void addRef()
   {
      _refCount++;
   }

   /** Takes one holder off; the count may go below 0. */
   public synchronized void release()
   {
      _refCount--;
   }

   public synchronized int refCount()
   {
      return _refCount;
   }
}

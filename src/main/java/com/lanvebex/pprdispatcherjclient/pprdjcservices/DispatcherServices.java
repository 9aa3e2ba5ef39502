/*
 * Sets the calls a client makes, in a nesting order: a logon, sessions made under it, server
 * tokens tied to a session and shell, and IDL references tied to a server token. Each is released
 * before the thing it came from, and every failure is a DispatcherException carrying an error
 * code.
 */
package com.lanvebex.pprdispatcherjclient.pprdjcservices;

/**
 * Services of the dispatcher: logon, sessions, one server per session and shell, IDL references
 * on those servers, all released by reference count.
 */
public interface DispatcherServices
{
   public void logon(String iUser, String iCreds) throws DispatcherException;

   public void logoff() throws DispatcherException;

   public boolean isLoggedOn() throws DispatcherException;

   public void startPool() throws DispatcherException;

   public void stopPool() throws DispatcherException;

   public SessionToken createSession(Context iContext, int iLifeTime) throws DispatcherException;

   public void deleteSession(SessionToken iSessionToken) throws DispatcherException;

   /**
    * Per the tests, a repeat call with the same session and shell returns the same token with its
    * count raised, and an empty shell fails with code 9.
    */
   public ServerToken getServerToken(SessionToken iSessionToken,
                                     String iShell,
                                     String[] iArgs,
                                     int iDSMMode,
                                     int iDSDocNotification) throws DispatcherException;

   public void releaseServerToken(ServerToken iServerToken) throws DispatcherException;

   /**
    * Per the tests, the next getServerToken then launches a new server even though holders
    * remained.
    */
   public void forceReleaseServerToken(ServerToken iServerToken) throws DispatcherException;

   public Object getRefbyFactory(ServerToken iServerToken, String iSkelName, String iLibName, CorbaNarrower iCorbaNarrower) throws DispatcherException;

   public Object getRef(ServerToken iServerToken, String iSkelName) throws DispatcherException;

   /**
    * Per the tests, a released reference may still come back cached from a later getRef.
    */
   public void releaseRef(Object iRef) throws DispatcherException;
}

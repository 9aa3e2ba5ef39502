/*
 * Stand-in of the CATweb base library and its dispatcher server, which cannot be had here. It runs
 * in the caller's process and keeps, per host:port, the connected clients and the servers launched
 * for them; a server serves plain objects that name what they are and where they run.
 */
package com.lanvebex.catweb.base.util;

import com.lanvebex.catweb.base.catlet.model.CATFactoryIDL;
import com.lanvebex.catweb.base.catlet.model.CATGlobalFactoryIDL;

import java.util.Hashtable;
import java.util.Iterator;

public class ServerConnectionServices
{
   private static Trace _trace = Trace.getInstance("ServerConnection");

   private static final String GLOBAL_FACTORY = "com.lanvebex.catweb.base.catlet.model.CATGlobalFactoryIDL";

   /** Per host:port, a Hashtable of client id to user. */
   private static Hashtable _clients = new Hashtable();

   /** Per host:port, a Hashtable of server id to Server. */
   private static Hashtable _servers = new Hashtable();

   private static int _lastId = 0;

   /** A launched server; it resolves objects once connected, up to its bind limit. */
   private static class Server
   {
      String _shell;
      String[] _args;
      String _clientID;
      boolean _isConnected = false;
      int _maxBinds = 0;
      int _binds = 0;
   }

   /** An object served by a server: its text names what it is and where it runs. */
   private static class ServedObject
   {
      final String _text;

      ServedObject(String iText)
      {
         _text = iText;
      }

      public String toString()
      {
         return _text;
      }
   }

   private static class ServedFactory extends ServedObject implements CATFactoryIDL
   {
      ServedFactory(String iText)
      {
         super(iText);
      }
   }

   private static class ServedGlobalFactory extends ServedObject implements CATGlobalFactoryIDL
   {
      final String _serverID;

      ServedGlobalFactory(String iText, String iServerID)
      {
         super(iText);
         _serverID = iServerID;
      }

      public CATFactoryIDL createFactory(String iSkelName, String iLibName)
      {
         return new ServedFactory("factory of " + iSkelName + " from library " + iLibName + " on server " + _serverID);
      }
   }

   private static Hashtable tableOf(Hashtable iTables, String iHostPort)
   {
      Hashtable l_table = (Hashtable)iTables.get(iHostPort);
      if(null == l_table)
      {
         l_table = new Hashtable();
         iTables.put(iHostPort, l_table);
      }
      return l_table;
   }

   /** Records a new connected client of that user and returns its id; used by the authentication. */
   static synchronized String connectClient(String iHostPort, String iUser)
   {
      String l_clientID = "C" + (++_lastId);
      tableOf(_clients, iHostPort).put(l_clientID, iUser);
      _trace.println("client <" + l_clientID + "> of user <" + iUser + "> connected to <" + iHostPort + ">");
      return l_clientID;
   }

   public static synchronized void disconnectClient(String iHostPort, String iClientID, boolean iStopServers)
   {
      if(null == iClientID || null == tableOf(_clients, iHostPort).remove(iClientID)) return;
      _trace.println("client <" + iClientID + "> disconnected from <" + iHostPort + ">");
      if(!iStopServers) return;
      for(Iterator l_it = tableOf(_servers, iHostPort).values().iterator(); l_it.hasNext();)
      {
         if(iClientID.equals(((Server)l_it.next())._clientID)) l_it.remove();
      }
   }

   public static synchronized String launchServer(String iShell, String[] iArgs, String iHostPort, String iClientID, Hashtable iErrMessages)
   {
      if(null == iClientID || !tableOf(_clients, iHostPort).containsKey(iClientID))
      {
         iErrMessages.put("Reason", "client <" + iClientID + "> is not connected to <" + iHostPort + ">");
         return null;
      }
      if(null == iShell || iShell.isEmpty())
      {
         iErrMessages.put("Reason", "no shell name given");
         return null;
      }
      Server l_server = new Server();
      l_server._shell = iShell;
      l_server._args = iArgs;
      l_server._clientID = iClientID;
      String l_serverID = String.valueOf(++_lastId);
      tableOf(_servers, iHostPort).put(l_serverID, l_server);
      _trace.println("server <" + l_serverID + "> launched with shell <" + iShell + "> for client <" + iClientID + ">");
      return l_serverID;
   }

   public static synchronized void connectServer(String iServerID, int iMaxBinds, String iHostPort)
   {
      Server l_server = (Server)tableOf(_servers, iHostPort).get(iServerID);
      if(null == l_server) return;
      l_server._isConnected = true;
      l_server._maxBinds = iMaxBinds;
      _trace.println("server <" + iServerID + "> connected, at most " + iMaxBinds + " binds");
   }

   public static synchronized Object resolveCorbaObject(String iServerID, String iHostPort, String iSkelName)
   {
      Server l_server = (Server)tableOf(_servers, iHostPort).get(iServerID);
      if(null == l_server || !l_server._isConnected || l_server._binds >= l_server._maxBinds)
      {
         _trace.println("server <" + iServerID + "> cannot resolve <" + iSkelName + ">");
         return null;
      }
      l_server._binds++;
      String l_text = iSkelName + " of shell " + l_server._shell + " on server " + iServerID;
      if(GLOBAL_FACTORY.equals(iSkelName)) return new ServedGlobalFactory(l_text, iServerID);
      return new ServedObject(l_text);
   }
}

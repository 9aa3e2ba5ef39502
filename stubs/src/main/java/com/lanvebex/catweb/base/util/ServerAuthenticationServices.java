/*
 * Stand-in of the CATweb base library and its dispatcher server, which cannot be had here: it checks
 * users against stubs/users.properties (lines user=credentials), read from the working directory.
 */
package com.lanvebex.catweb.base.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class ServerAuthenticationServices
{
   private static Trace _trace = Trace.getInstance("ServerAuthentication");

   private static final String USERS_FILE = "stubs/users.properties";

   /** Returns the new client id of the user, or null with "Reason" or "Exception" in iReturnValues. */
   public static String authenticate(String iHostPort, String iUser, String iCreds, Hashtable iReturnValues)
   {
      Properties l_users = new Properties();
      try(InputStream l_in = new FileInputStream(USERS_FILE))
      {
         l_users.load(l_in);
      }
      catch(IOException e)
      {
         iReturnValues.put("Exception", e.toString());
         return null;
      }
      String l_creds = (null == iUser) ? null : l_users.getProperty(iUser);
      if(null == l_creds)
      {
         iReturnValues.put("Reason", "unknown user <" + iUser + ">");
      }
      else if(!l_creds.equals(iCreds))
      {
         iReturnValues.put("Reason", "wrong credentials for user <" + iUser + ">");
      }
      else
      {
         _trace.println("user <" + iUser + "> authenticated at <" + iHostPort + ">");
         return ServerConnectionServices.connectClient(iHostPort, iUser);
      }
      _trace.println("user <" + iUser + "> refused at <" + iHostPort + ">");
      return null;
   }
}

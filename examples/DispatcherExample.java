/*
 * Runs one full round of the dispatcher client against the host and port given as arguments:
 * logon, a session, a server token for a shell, one object resolved by skeleton name and one made
 * through a factory, then every acquisition released in reverse order. The narrower passed along
 * hands the factory back unchanged. A DispatcherException at any step skips the rest and is
 * printed with its error code.
 */
import com.lanvebex.catweb.base.catlet.model.CATFactoryIDL;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.Context;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.CorbaNarrower;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.DispatcherException;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.DispatcherServices;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerToken;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.SessionToken;
import com.lanvebex.pprdispatcherjclient.pprdjcunpooledservices.DispatcherServicesUnPooledImpl;

/**
 * Logs on, opens a session, gets a server for a shell, resolves an object by name and one through
 * a factory, then releases all of it.
 * Usage: java -cp target/classes examples/DispatcherExample.java HOST PORT USER CREDENTIALS SHELL SKELETON LIBRARY
 */
public class DispatcherExample
{
   public static void main(String[] iArgs)
   {
      // Integer.parseInt fails with NumberFormatException on a non-numeric port, which the catch
      // below does not take; fewer than seven arguments fail the same way with
      // ArrayIndexOutOfBoundsException.
      DispatcherServices l_services = new DispatcherServicesUnPooledImpl(iArgs[0], Integer.parseInt(iArgs[1]));
      CorbaNarrower l_narrower = new CorbaNarrower()
      {
         // Returns the factory itself, so getRefbyFactory yields the factory object rather than a
         // narrowed one.
         public Object create_from_factory(CATFactoryIDL iFactory)
         {
            return iFactory;
         }
      };
      try
      {
         l_services.logon(iArgs[2], iArgs[3]);
         SessionToken l_session = l_services.createSession(new Context("example"), 3600);
         System.out.println("session: " + l_session);
         // No shell arguments and both modes 0; the tests pass null here as well.
         ServerToken l_server = l_services.getServerToken(l_session, iArgs[4], new String[0], 0, 0);
         System.out.println("server: " + l_server.getServerId());
         Object l_ref = l_services.getRef(l_server, iArgs[5]);
         System.out.println("getRef: " + l_ref);
         // Reuses the skeleton name of getRef and adds the library name for the factory.
         Object l_factoryRef = l_services.getRefbyFactory(l_server, iArgs[5], iArgs[6], l_narrower);
         System.out.println("getRefbyFactory: " + l_factoryRef);
         // References go before their server token, the token before its session, and logoff comes
         // last, the reverse of how they were obtained.
         l_services.releaseRef(l_factoryRef);
         l_services.releaseRef(l_ref);
         l_services.releaseServerToken(l_server);
         l_services.deleteSession(l_session);
         l_services.logoff();
      }
      catch(DispatcherException e)
      {
         // Codes follow DispatcherException: 0 not logged on, 1 logon refused, 9 launch failed, 11
         // no narrower, 12 missing object.
         System.out.println("DispatcherException code " + e.getErrorCode() + ": " + e.getMessage());
      }
   }
}

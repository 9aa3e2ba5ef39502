/*
 * Checks the unpooled and forced dispatcher implementations only through their public calls. Every
 * test uses localhost:7000, so all share the process-wide client and server tables of the
 * connection services. Logon reads stubs/users.properties relative to the working directory, so
 * the tests must run from the directory that holds stubs/.
 */
package com.lanvebex.pprdispatcherjclient.pprdjcunpooledservices;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvebex.pprdispatcherjclient.pprdjcservices.Context;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.DispatcherException;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.ServerToken;
import com.lanvebex.pprdispatcherjclient.pprdjcservices.SessionToken;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The jobs of the dispatcher client, run on the stubs/ stand-in with the user alice/secret. */
class DispatcherServicesTest
{
   private static DispatcherServicesUnPooledImpl loggedOn() throws DispatcherException
   {
      DispatcherServicesUnPooledImpl l_services = new DispatcherServicesUnPooledImpl("localhost", 7000);
      l_services.logon("alice", "secret");
      return l_services;
   }

   /**
    * Returns the exception so that a test can also check its message.
    */
   private static DispatcherException assertCode(int iCode, Executable iCall)
   {
      DispatcherException l_e = assertThrows(DispatcherException.class, iCall);
      assertEquals(iCode, l_e.getErrorCode());
      return l_e;
   }

   @Test
   void logonChecksCredentials() throws DispatcherException
   {
      DispatcherServicesUnPooledImpl l_services = loggedOn();
      assertTrue(l_services.isLoggedOn());
      // The refused second logon also ends the first one, as the next assertion shows.
      DispatcherException l_e = assertCode(1, () -> l_services.logon("alice", "wrong"));
      assertEquals("wrong credentials for user <alice>", l_e.getMessage());
      assertFalse(l_services.isLoggedOn());
   }

   @Test
   void logoffEndsTheLogon() throws DispatcherException
   {
      DispatcherServicesUnPooledImpl l_services = loggedOn();
      l_services.logoff();
      assertFalse(l_services.isLoggedOn());
      // Code 0 is the not-logged-on failure.
      assertCode(0, () -> l_services.createSession(new Context("c"), 60));
   }

   @Test
   void sessionsNeedALogon() throws DispatcherException
   {
      DispatcherServicesUnPooledImpl l_services = new DispatcherServicesUnPooledImpl("localhost", 7000);
      assertCode(0, () -> l_services.createSession(new Context("c"), 60));
      l_services.logon("alice", "secret");
      SessionToken l_first = l_services.createSession(new Context("c"), 60);
      SessionToken l_second = l_services.createSession(new Context("c"), 60);
      // Ids differ because each token takes the next process-wide serial, e.g. "S1" then "S2".
      assertNotEquals(l_first.getSessionTokenId(), l_second.getSessionTokenId());
      l_services.deleteSession(l_first);
   }

   @Test
   void serverTokenIsOnePerSessionAndShell() throws DispatcherException
   {
      DispatcherServicesUnPooledImpl l_services = loggedOn();
      SessionToken l_session = l_services.createSession(new Context("c"), 60);
      ServerToken l_token = l_services.getServerToken(l_session, "bash", null, 0, 0);
      assertSame(l_token, l_services.getServerToken(l_session, "bash", null, 0, 0));
      // Two gets of the same session and shell give a count of 2.
      assertEquals(2, l_token.refCount());
      assertNotEquals(l_token.getServerId(), l_services.getServerToken(l_session, "sh", null, 0, 0).getServerId());
      DispatcherException l_e = assertCode(9, () -> l_services.getServerToken(l_session, "", null, 0, 0));
      // The message is the Reason set by launchServer for an empty shell.
      assertEquals("no shell name given", l_e.getMessage());
   }

   @Test
   void releasedServerTokenGivesANewServer() throws DispatcherException
   {
      DispatcherServicesUnPooledImpl l_services = loggedOn();
      SessionToken l_session = l_services.createSession(new Context("c"), 60);
      ServerToken l_token = l_services.getServerToken(l_session, "bash", null, 0, 0);
      l_services.getServerToken(l_session, "bash", null, 0, 0);
      // Count goes 2 to 1, so the next get returns the same token and brings it back to 2.
      l_services.releaseServerToken(l_token);
      assertSame(l_token, l_services.getServerToken(l_session, "bash", null, 0, 0));
      l_services.releaseServerToken(l_token);
      // Two releases bring the count to 0, after which a get launches a server with a new id.
      l_services.releaseServerToken(l_token);
      ServerToken l_next = l_services.getServerToken(l_session, "bash", null, 0, 0);
      assertNotEquals(l_token.getServerId(), l_next.getServerId());
      l_services.getServerToken(l_session, "bash", null, 0, 0);
      // The count is 2 here, yet forcing still drops the server.
      l_services.forceReleaseServerToken(l_next);
      assertNotEquals(l_next.getServerId(), l_services.getServerToken(l_session, "bash", null, 0, 0).getServerId());
   }

   @Test
   void getRefCachesAndRespectsTheBindLimit() throws DispatcherException
   {
      // The property is set only around the logon, the one step inside the try; the finally clears
      // it so later tests do not inherit the limit.
      System.setProperty("PPRDCC_MAX_BIND", "1");
      DispatcherServicesUnPooledImpl l_services;
      try
      {
         l_services = loggedOn();
      }
      finally
      {
         System.clearProperty("PPRDCC_MAX_BIND");
      }
      ServerToken l_token = l_services.getServerToken(l_services.createSession(new Context("c"), 60), "bash", null, 0, 0);
      Object l_ref = l_services.getRef(l_token, "Skel");
      l_services.releaseRef(l_ref);
      // Same object after release, so no second bind was spent on it.
      assertSame(l_ref, l_services.getRef(l_token, "Skel"));
      assertTrue(l_ref.toString().contains("server " + l_token.getServerId()));
      // A new skeleton needs a second bind; with the limit 1, resolveCorbaObject sees binds 1 >=
      // max 1, returns null, and code 12 follows.
      assertCode(12, () -> l_services.getRef(l_token, "OtherSkel"));
   }

   @Test
   void getRefbyFactoryNarrowsOnce() throws DispatcherException
   {
      DispatcherServicesUnPooledImpl l_services = loggedOn();
      ServerToken l_token = l_services.getServerToken(l_services.createSession(new Context("c"), 60), "bash", null, 0, 0);
      // An array because the lambda cannot assign a captured local variable.
      int[] l_calls = new int[1];
      Object l_object = new Object();
      Object l_ref = l_services.getRefbyFactory(l_token, "Skel", "Lib", iFactory ->
      {
         assertTrue(iFactory.toString().contains("server " + l_token.getServerId()));
         l_calls[0]++;
         return l_object;
      });
      assertSame(l_object, l_ref);
      // This narrower would return null, yet the first object comes back and the call count stays
      // 1, so the narrowed object is cached per skeleton.
      assertSame(l_object, l_services.getRefbyFactory(l_token, "Skel", "Lib", iFactory -> null));
      assertEquals(1, l_calls[0]);
      // A new skeleton with a null narrower fails with code 11.
      assertCode(11, () -> l_services.getRefbyFactory(l_token, "OtherSkel", "Lib", null));
   }

   @Test
   void forcedModeLogsOnAgainAndWantsAFreshServer() throws DispatcherException
   {
      DispatcherServicesForcedImpl l_services = new DispatcherServicesForcedImpl("localhost", 7000);
      l_services.logon("alice", "secret");
      SessionToken l_session = l_services.createSession(new Context("c"), 60);
      // The forced mode rejects wrong credentials with code 1 too.
      assertCode(1, () -> l_services.logon("alice", "wrong"));
      ServerToken l_token = l_services.getServerToken(l_session, "bash", null, 0, 0);
      // Unlike the unpooled case, the failed logon does not leave the client logged off once
      // getServerToken has run.
      assertTrue(l_services.isLoggedOn());
      // While the first token is held, a second get for the same session and shell fails with code
      // 12 instead of sharing it.
      assertCode(12, () -> l_services.getServerToken(l_session, "bash", null, 0, 0));
      l_services.releaseServerToken(l_token);
      assertNotEquals(l_token.getServerId(), l_services.getServerToken(l_session, "bash", null, 0, 0).getServerId());
      l_services.logoff();
      // After logoff, getServerToken fails with code 0 even for an existing session.
      assertCode(0, () -> l_services.getServerToken(l_session, "bash", null, 0, 0));
   }
}

/*
 * Gives each session an id from a serial counter shared by the whole process, and keeps its
 * context bytes, UUID bytes, creation date and lifetime for display.
 */
package com.lanvebex.pprdispatcherjclient.pprdjcservices;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** A session opened by a DispatcherServices; its id is "S" and a serial number of the process. */
public class SessionToken
{
   /**
    * Shared by all instances; incrementAndGet makes construction on several threads still give
    * distinct ids, the first being "S1".
    */
   private static final AtomicInteger _lastSerial = new AtomicInteger();

   private final String _sessionTokenId;
   private final DispatcherServices _services;
   private final byte[] _context;
   private final byte[] _uuid;
   private final String _creationDate;
   private final long _lifeTime;

   public SessionToken(DispatcherServices iServices, byte[] iContext, byte[] iUuid, String iCreationDate, long iLifeTime)
   {
      _sessionTokenId = "S" + _lastSerial.incrementAndGet();
      _services = iServices;
      _context = iContext;
      _uuid = iUuid;
      _creationDate = iCreationDate;
      _lifeTime = iLifeTime;
   }

   public String getSessionTokenId()
   {
      return _sessionTokenId;
   }

   public String toString()
   {
      // For instance, the context "example" with lifetime 3600 prints as "S1 context=example
      // created=<date> lifetime=3600".
      return _sessionTokenId + " context=" + new String(_context, StandardCharsets.UTF_8)
         + " created=" + _creationDate + " lifetime=" + _lifeTime;
   }
}

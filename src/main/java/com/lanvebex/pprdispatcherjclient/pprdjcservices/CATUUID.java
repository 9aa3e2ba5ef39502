package com.lanvebex.pprdispatcherjclient.pprdjcservices;

import java.nio.ByteBuffer;
import java.util.UUID;

/** A new random UUID. */
public class CATUUID
{
   private final UUID _uuid = UUID.randomUUID();

   /** The 16 bytes of the UUID. */
   public byte[] getAsBytes()
   {
      ByteBuffer l_bytes = ByteBuffer.allocate(16);
      l_bytes.putLong(_uuid.getMostSignificantBits());
      l_bytes.putLong(_uuid.getLeastSignificantBits());
      return l_bytes.array();
   }
}

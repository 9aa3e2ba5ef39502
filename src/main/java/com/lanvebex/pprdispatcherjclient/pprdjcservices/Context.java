package com.lanvebex.pprdispatcherjclient.pprdjcservices;

import java.nio.charset.StandardCharsets;

/** The client context that a session is made for. */
public class Context
{
   private final String _contextId;

   public Context(String iContextId)
   {
      _contextId = iContextId;
   }

   public String getContextId()
   {
      return _contextId;
   }

   public byte[] getAsBytes()
   {
      return _contextId.getBytes(StandardCharsets.UTF_8);
   }
}

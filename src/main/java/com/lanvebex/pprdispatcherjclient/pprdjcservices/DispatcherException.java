package com.lanvebex.pprdispatcherjclient.pprdjcservices;

/**
 * Failure of a dispatcher service, told by its error code: 0 not logged on, 1 logon refused,
 * 9 launch failed, 11 no narrower, 12 missing object.
 */
public class DispatcherException extends Exception
{
   private final int _errorCode;

   public DispatcherException(int iErrorCode)
   {
      super("Dispatcher error code " + iErrorCode);
      _errorCode = iErrorCode;
   }

   public int getErrorCode()
   {
      return _errorCode;
   }
}

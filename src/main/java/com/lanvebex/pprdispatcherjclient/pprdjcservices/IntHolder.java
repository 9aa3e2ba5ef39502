package com.lanvebex.pprdispatcherjclient.pprdjcservices;

/** A counter that its holders update in place. */
public class IntHolder
{
   public int _intValue;
}

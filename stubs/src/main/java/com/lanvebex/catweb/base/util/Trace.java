/* Stand-in of the CATweb base library, which cannot be had here: named traces to standard error. */
package com.lanvebex.catweb.base.util;

import java.util.Hashtable;

public class Trace
{
   private static Hashtable _traces = new Hashtable();

   private final String _name;
   private boolean _isActive = false;
   private int _level = 0;

   private Trace(String iName)
   {
      _name = iName;
   }

   /** The one trace of that name. */
   public static synchronized Trace getInstance(String iName)
   {
      Trace l_trace = (Trace)_traces.get(iName);
      if(null == l_trace)
      {
         l_trace = new Trace(iName);
         _traces.put(iName, l_trace);
      }
      return l_trace;
   }

   public void setActive(boolean iActive)
   {
      _isActive = iActive;
   }

   public void setLevel(int iLevel)
   {
      _level = iLevel;
   }

   public void println(String iLine)
   {
      if(_isActive) System.err.println(_name + ": " + iLine);
   }
}

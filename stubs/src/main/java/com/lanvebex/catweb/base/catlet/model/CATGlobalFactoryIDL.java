/* Stand-in of the CATweb base library, which cannot be had here: the factory of factories of a server. */
package com.lanvebex.catweb.base.catlet.model;

public interface CATGlobalFactoryIDL
{
   public CATFactoryIDL createFactory(String iSkelName, String iLibName);
}

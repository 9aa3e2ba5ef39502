/* Stand-in of the CATweb base library, which cannot be had here: a factory served by a server. */
package com.lanvebex.catweb.base.catlet.model;

public interface CATFactoryIDL
{
}

package com.lanvebex.pprdispatcherjclient.pprdjcservices;

import com.lanvebex.catweb.base.catlet.model.CATFactoryIDL;

/** Implemented by the library's caller: turns a factory created on the server into its object. */
public interface CorbaNarrower
{
   public Object create_from_factory(CATFactoryIDL iFactory);
}

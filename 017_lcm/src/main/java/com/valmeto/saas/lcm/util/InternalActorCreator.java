/*
 * Adapts a Guava Supplier to Akka's Creator, so each create() returns whatever the wrapped
 * supplier yields.
 */
package com.valmeto.saas.lcm.util;

import akka.japi.Creator;

import com.google.common.base.Supplier;

public class InternalActorCreator<T> implements Creator<T>
{

  public InternalActorCreator(Supplier<T> supplier)
  {
    getter = supplier;

  }

  Supplier<T> getter;

  @Override
  public T create() throws Exception
  {
    return getter.get();
  }
}

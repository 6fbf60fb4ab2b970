/*
 * Component factory that returns the object it was constructed with, ignoring the container.
 */
package com.google.firebase.components;

public final class c_2 implements ComponentFactory {
  private final Object a;

  public c_2(Object a) {
    this.a = a;
  }

  @Override
  public final Object create(ComponentContainer container) {
    return a;
  }
}

/*
 * Provider whose get returns the registrar passed to its constructor, unchanged, on every call.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class e_2 implements Provider {
  private final ComponentRegistrar a;

  public e_2(ComponentRegistrar a) {
    this.a = a;
  }

  @Override
  public final Object get() {
    return a;
  }
}

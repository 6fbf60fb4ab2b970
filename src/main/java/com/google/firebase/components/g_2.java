/*
 * Provider whose get returns the stored registrar itself, the same instance on each call.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class g_2 implements Provider {
  private final ComponentRegistrar a;

  public g_2(ComponentRegistrar a) {
    this.a = a;
  }

  @Override
  public final Object get() {
    return a;
  }
}

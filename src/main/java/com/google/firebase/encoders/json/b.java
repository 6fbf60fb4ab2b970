/*
 * Fallback object encoder, shared through the single instance in a, that rejects every value by
 * throwing an EncodingException naming the value's canonical class.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class b implements ObjectEncoder {

  /**
   * Only instance, since the constructor is private.
   */
  public final static b a = new b();

  private b() {
  }

  @Override
  public final void encode(Object o, Object objectEncoderContext) {
    // Always fails: no encoder is registered for the value's type
    throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
  }
}

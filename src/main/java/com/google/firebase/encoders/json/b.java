package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class b implements ObjectEncoder {

  public final static b a = new b();

  private b() {
  }

  @Override
  public final void encode(Object o, Object objectEncoderContext) {
    // Always fails: no encoder is registered for the value's type
    JsonDataEncoderBuilder.access$13100(o, (ObjectEncoderContext) objectEncoderContext);
    throw null;
  }
}

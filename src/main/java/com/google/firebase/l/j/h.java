package com.google.firebase.l.j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A data encoder that can encode to streams.
 */
public class h {
  private final Map<Class<?>, com.google.firebase.l.d_2<?>> a;
  private final Map<Class<?>, com.google.firebase.l.f<?>> b;
  private final com.google.firebase.l.d_2<Object> c;

  h(
      Map<Class<?>, com.google.firebase.l.d_2<?>> objectEncoders,
      Map<Class<?>, com.google.firebase.l.f<?>> valueEncoders,
      com.google.firebase.l.d_2<Object> fallbackEncoder) {
    // Maps are kept as passed; a_2.b() hands in copies.
    this.a = objectEncoders;
    this.b = valueEncoders;
    this.c = fallbackEncoder;
  }

  public static a_2 a() {
    return new a_2();
  }

  public void b(Object o, OutputStream outputStream) throws IOException {
    // A new g is built per call around the given stream.
    new g(outputStream, a, b, c).r(o);
  }

  public byte[] c(Object o) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      // An IOException is dropped; the bytes written before it are returned.
      b(o, byteArrayOutputStream);
    } catch (IOException ignored) {
    }
    return byteArrayOutputStream.toByteArray();
  }

  /** The builder for {@link h}. */
  public static final class a_2 implements com.google.firebase.l.h.b_2<a_2> {
    // Fallback encoder for types that have no registered encoder.
    private static final com.google.firebase.l.d_2<Object> a =
        (object, context) -> {
          throw new com.google.firebase.l.b_2(
              "Couldn't find encoder for type " + object.getClass().getCanonicalName());
        };

    private final Map<Class<?>, com.google.firebase.l.d_2<?>> b = new HashMap<>();
    private final Map<Class<?>, com.google.firebase.l.f<?>> c = new HashMap<>();
    private com.google.firebase.l.d_2<Object> d = a;

    public h b() {
      // Copies the maps so registrations made on this builder afterwards do not change the built
      // h.
      return new h(
          new HashMap<>(b), new HashMap<>(c), d);
    }

    public a_2 c(com.google.firebase.l.h.a_2 config) {
      config.a(this);
      return this;
    }

    @Override
    public <U> a_2 a(
        Class<U> clazz, com.google.firebase.l.d_2<? super U> encoder) {
      // Removing from c keeps a class in only one map; the latest registration wins.
      b.put(clazz, encoder);
      c.remove(clazz);
      return this;
    }
  }
}

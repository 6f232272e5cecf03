package com.google.firebase.l.i;

import com.google.firebase.l.f;
import com.google.firebase.l.g;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An implementation of {@link com.google.firebase.l.h.b_2} that builds instances of {@link
 * com.google.firebase.l.a_2}.
 */
public final class d_2 implements com.google.firebase.l.h.b_2<d_2> {
  // Fallback encoder for types that have no registered encoder.
  private static final com.google.firebase.l.d_2<Object> a =
      (object, context) -> {
        // Default fallback held in g: throws b_2 naming the object's canonical class name.
        throw new com.google.firebase.l.b_2(
            "Couldn't find encoder for type " + object.getClass().getCanonicalName());
      };
  private static final f<String> b = (value, valueEncoderContext) -> valueEncoderContext.a(value);
  private static final f<Boolean> c = (value, valueEncoderContext) -> valueEncoderContext.b(value);
  private static final b_2 d = new b_2();

  /**
   * A class sits in at most one of e and f: a() and m() each remove it from the other map, so the
   * latest registration wins.
   */
  private final Map<Class<?>, com.google.firebase.l.d_2<?>> e = new HashMap<>();
  private final Map<Class<?>, f<?>> f = new HashMap<>();

  private com.google.firebase.l.d_2<Object> g;
  private boolean h;

  public d_2() {
    this.g = a;
    this.h = false;

    // Configure defaults:
    m(String.class, b);
    m(Boolean.class, c);
    m(Date.class, d);
  }

  public com.google.firebase.l.a_2 f() {
    return new com.google.firebase.l.a_2() {
      @Override
      public String a(Object o) {
        StringWriter stringWriter = new StringWriter();
        try {
          // An IOException is dropped here; whatever was written before it is returned.
          b(o, stringWriter);
        } catch (IOException ignored) {
        }
        return stringWriter.toString();
      }

      @Override
      public void b(Object obj, Writer writer) throws IOException {
        // Fields are read on each call, so encoders and settings changed after f() apply to later
        // encodes.
        e_2 jsonObjectEncoderContext =
                new e_2(
                        writer, d_2.this.e, d_2.this.f, d_2.this.g, d_2.this.h);
        jsonObjectEncoderContext.i(obj, false);
        jsonObjectEncoderContext.r();
      }
    };
  }

  public d_2 g(com.google.firebase.l.h.a_2 config) {
    config.a(this);
    return this;
  }

  public d_2 h(boolean ignoreNullValues) {
    this.h = ignoreNullValues;
    return this;
  }

  @Override
  public <T> d_2 a(
      Class<T> clazz, com.google.firebase.l.d_2<? super T> encoder) {
    e.put(clazz, encoder);
    f.remove(clazz);
    return this;
  }

  public <T> d_2 m(
      Class<T> clazz, f<? super T> valueEncoder) {
    f.put(clazz, valueEncoder);
    e.remove(clazz);
    return this;
  }

  /**
   * For Date fields, we serialize as ISO-8601 compliant strings in java.time.Instant#toString
   * format. We assume UTC for timezone
   */
  private static final class b_2 implements f<Date> {
    private static final DateFormat a;

    static {
      // We use ISO-8601 compliant string representation for Date fields. The 'Z' at the end
      // represents Zulu (i.e. UTC) timezone.
      a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      // Without this the default zone would be used while the literal 'Z' still claims UTC.
      a.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date obj, g ctx) throws IOException {
      // Epoch millisecond 0 becomes "1970-01-01T00:00:00.000Z".
      ctx.a(a.format(obj));
    }
  }

}

package com.google.firebase.n;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.firebase.components.o;
import com.google.firebase.components.v;
import com.google.firebase.o.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores heartbeats and builds the heartbeat payload from them.
 */
public class g implements j, k {

  private final Set<h> e;

  private final Context c_4;
  private final b_2<l> b_4;
  private final b_2<com.google.firebase.q.i> d;
  private final Executor f;
  private static final ThreadFactory a =
    r -> new Thread(r, "heartbeat-information-executor");

  private g(
      Context context,
      String persistenceKey,
      Set<h> heartBeatProducers,
      b_2<com.google.firebase.q.i> publisherProvider) {
    // At most one worker thread, none kept after 30 s idle; the unbounded queue runs tasks one at
    // a time in submission order.
    this(
      () -> new l(context, persistenceKey),
      heartBeatProducers,
      new ThreadPoolExecutor(
        /* corePoolSize= */ 0,
        /* maximumPoolSize= */ 1,
        /* keepAliveTime= */ 30L,
        TimeUnit.SECONDS,
        new LinkedBlockingQueue<>(),
        a),
      publisherProvider,
      context);
  }

  g(
      b_2<l> storageProvider,
      Set<h> heartBeatProducers,
      Executor executor,
      b_2<com.google.firebase.q.i> publisherProvider,
      Context context) {
    this.b_4 = storageProvider;
    this.e = heartBeatProducers;
    this.f = executor;
    this.d = publisherProvider;
    this.c_4 = context;
  }

  public static o<g> b() {
    return o.b(
      g.class, j.class, k.class)
      .b(v.i(Context.class))
      .b(v.i(com.google.firebase.h.class))
      .b(v.k(h.class))
      .b(v.j(com.google.firebase.q.i.class))
      .e(
        container ->
          new g(
            container.a(Context.class),
            container.a(com.google.firebase.h.class).l(),
            container.c(h.class),
            container.b(com.google.firebase.q.i.class)))
      .c();
  }

  /**
   * Returns the stored heartbeats as a payload string.
   *
   * @return the base64 encoded String value of a compressed JSON object containing heartbeat
   *     information.
   */
  @Override
  public c.b.a.d.g.i<String> a() {
    // When this check on c_4 fails, resolves at once to an empty string without reading storage.
    if (!b.f.g.h.a(c_4)) {
      return c.b.a.d.g.l.e("");
    }
    return c.b.a.d.g.l.c(f, this::d);
  }

  /**
   * Stores a heartbeat for the current time.
   */
  public Void h() {
    g();
    return null;
  }

  /**
   * Builds a JSON object from the stored heartbeat records, with one entry per record in the
   * following format:
   *
   * <pre>
   *   {
   *     "agent": ...,
   *     "dates": [...]
   *   }
   * </pre>
   *
   * <p>Then the JSON object is gzipped, converted to a URL-safe base64 string and returned.
   *
   * @return The JSON representation for server consumption.
   */
  private String d() throws IOException, JSONException {
    synchronized (this) {
      l storage = b_4.get();

      List<m> heartBeatRecords = storage.c();
      // Both calls run under the lock g() also takes, so no heartbeat is stored between reading
      // c() and calling b().
      storage.b();
      JSONArray jsonArray = new JSONArray();
      for (int i = 0; i < heartBeatRecords.size(); i++) {
        m heartBeatRecord = heartBeatRecords.get(i);
        JSONObject entryJson = new JSONObject();

        entryJson.put("agent", heartBeatRecord.c());
        entryJson.put("dates", new JSONArray(heartBeatRecord.b()));
        jsonArray.put(entryJson);
      }
      JSONObject payloadJson = new JSONObject();
      payloadJson.put("heartbeats", jsonArray);
      payloadJson.put("version", "2");

      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      // gzip writes into base64, which writes into the buffer. Resources close in reverse order,
      // so gzip emits its trailer before base64 flushes its last characters.
      try (final OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
           GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
        gzipOutputStream.write(payloadJson.toString().getBytes("UTF-8"));
      }
      // Output is URL-safe base64 without padding or line breaks, so it is plain ASCII.
      return byteArrayOutputStream.toString("UTF-8");
    }
  }

  /** Stores a heartbeat for the current time together with the publisher's string. */
  private Void g() {
    synchronized (this) {
      l heartBeatStorage = b_4.get();
      // Timestamp in milliseconds since the epoch.
      heartBeatStorage.e(System.currentTimeMillis(), d.get().a());
    }
    return null;
  }

  public c.b.a.d.g.i<Void> j() {
    // No producers registered: resolves to null without scheduling any work.
    if (e.size() <= 0) {
      return c.b.a.d.g.l.e(null);
    }

    // Same check as a(); when it fails nothing is scheduled.
    if (!b.f.g.h.a(c_4)) {
      return c.b.a.d.g.l.e(null);
    }

    return c.b.a.d.g.l.c(f, new e_2(this));
  }
}

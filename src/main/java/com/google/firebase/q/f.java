package com.google.firebase.q;

/**
 * Returns the version string, or null when its class is missing.
 */
public final class f {

  public static String a() {
    try {
      // A missing class at runtime yields null instead of an error.
      return e.d_2.j.toString();
    } catch (NoClassDefFoundError ex) {
      return null;
    }
  }
}

package c.b.a.d.g;

/** Stand-in for Google Play services' OnCompleteListener (minified names). */
public interface d_2<T> {
    void a(i<T> task);
}

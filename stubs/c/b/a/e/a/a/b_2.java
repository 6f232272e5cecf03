package c.b.a.e.a.a;

/** Stand-in for Play In-App Review's ReviewInfo (minified name). */
public class b_2 {
    public int describeContents() {
        return 0;
    }
}

package c.c.a.a.reward;

public interface ErrorListener {
    void onError(String error);
}

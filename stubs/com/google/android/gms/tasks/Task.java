package com.google.android.gms.tasks;

/** Stand-in for Google Play services' Task: a completed result, or the exception it failed with. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @SuppressWarnings("unchecked")
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw (X) exception;
            }
            throw new IllegalStateException(exception);
        }
        return result;
    }
}

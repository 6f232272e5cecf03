/*
 * Holds a result code and message; only the code has a getter.
 */
package c.c.a.a.sdk.model;

public class SdkResult {
    private int code;

    private String message;

    public int getCode() {
        return this.code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

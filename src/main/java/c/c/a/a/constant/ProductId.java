/*
 * Pairs each product with the integer code returned by getCode.
 */
package c.c.a.a.constant;

public enum ProductId {

    ddgatxm(1131), longjie(1132);

    private int code;

    ProductId(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}

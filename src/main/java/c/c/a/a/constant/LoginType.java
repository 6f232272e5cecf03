/*
 * Maps each login method to the integer code the SDK uses for it, and sorts codes into third-party
 * logins and the rest.
 */
package c.c.a.a.constant;

public enum LoginType {

    account(1), email(2), autoLogin(6),naver(7),line(8),google(3), faceBook(4),huawei(11),guest(9);

    private int code;

    LoginType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static boolean isThirdParty(int code){
        // True for codes 3, 4, 7, 8, 9 and 11; codes 1, 2, 6 and any unlisted code give false.
        if(google.getCode() == code || faceBook.getCode() == code || LoginType.naver.getCode() == code
                || LoginType.line.getCode() == code || LoginType.guest.getCode() == code|| huawei.getCode() == code){
            return true;
        }
        return false;
    }

}

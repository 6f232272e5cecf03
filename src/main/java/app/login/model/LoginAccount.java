/*
 * One saved login: a name, a password and a times value, which toJson writes out as text.
 */
package app.login.model;

public class LoginAccount {
    //用户名
    private String userName;
    //密码
    private String userPassword;
    private long times;

    public LoginAccount() {
    }

    public LoginAccount(String name, String password) {
        this.userName = name;
        this.userPassword = password;
    }

    public Long getTimes() {
        return times;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Unboxes into a long, so passing null throws NullPointerException.
     */
    public void setTimes(Long times) {
        this.times = times;
    }

    /**
     * Keys stay unquoted, and each value, times included, is put inside double quotes as is. For
     * example, "a", "b" and 5 give {userName:"a",userPassword:"b",times:"5"}.
     */
    public String toJson() {
        String mapAsString = "{userName:" + "\"" + userName + "\"" + "," + "userPassword:" + "\"" + userPassword + "\"" + "," + "times:" + "\"" + times + "\"" + "}";
        return mapAsString;
    }
}

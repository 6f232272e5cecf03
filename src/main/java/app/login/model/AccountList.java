/*
 * Wraps a list of LoginAccount entries and turns it into JSON-like text.
 */
package app.login.model;

import java.util.ArrayList;

public class AccountList {
    private ArrayList<LoginAccount> accounts = new ArrayList<>();

    public ArrayList<LoginAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<LoginAccount> accounts) {
        this.accounts = accounts;
    }

    /**
     * Joins each account's toJson with commas inside {list:[...]} under an unquoted key, so two
     * accounts give {list:[a,b]}. An empty list returns null rather than "{list:[]}", so callers
     * must check for null.
     */
    public String toJson() {
        StringBuffer stringBuffer = new StringBuffer();
        if (accounts.size() > 0) {
            stringBuffer.append("{list:[");
            for (int i = 0; i < accounts.size(); i++) {
                if (i != accounts.size() - 1) {
                    stringBuffer.append(accounts.get(i).toJson()).append(",");
                } else {
                    stringBuffer.append(accounts.get(i).toJson());
                }
            }
            stringBuffer.append("]}");
            return stringBuffer.toString();
        } else {
            return null;
        }
    }
}

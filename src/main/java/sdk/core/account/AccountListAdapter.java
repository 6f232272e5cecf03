/*
 * Backs a list of saved login accounts and shows at most the first four, with the first one
 * labelled as the always-login account. Each row's clear icon asks for confirmation, then removes
 * its account through AccountManager and from the list, and refreshes the view. Rows reuse a
 * ViewHolder kept in the view tag.
 */
package sdk.core.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.core.SdkContext;
import app.login.model.LoginAccount;
import app.common.AccountManager;
import app.common.DialogHelper;
import app.common.ResourceUtil;
import app.ui.dialog.TipsDialog;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    private Activity activity = null;

    private List<LoginAccount> accounts;

    public AccountListAdapter(Activity activity, List<LoginAccount> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    /**
     * Caps the count at 4: a list of 6 shows rows 0 to 3, a list of 3 shows all three, and a null
     * list shows none.
     */
    @Override
    public int getCount() {
        if (accounts == null) {
            return 0;
        }
        if (accounts.size() > 4) {
            return 4;
        } else {
            return accounts.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LoginAccount accountInfo = accounts.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getId(activity, "layout", "ald_login_select_item"), null);
            holder = new ViewHolder();
            holder.clearView = convertView.findViewById(ResourceUtil.getId(activity, "id", "gowan_login_select_account_clear"));
            holder.username = convertView.findViewById(ResourceUtil.getId(activity, "id", "gowan_login_select_account_username"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label is read through SdkContext's context, not the adapter's activity, so it
        // depends on SdkContext having been set.
        String always_login = SdkContext.getContext().getResources().getString(ResourceUtil.getId(SdkContext.getContext(), "string", "ald_always_login"));
        // After a deletion, the next account moves to position 0 and picks up the suffix.
        if (position == 0) {
            holder.username.setText(accountInfo.getUserName() + " (" + always_login + ")");
        } else {
            holder.username.setText(accountInfo.getUserName());
        }

        // A new listener is set on every bind so that a recycled row acts on its current position.
        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsDialog tipsDialog = DialogHelper.showPayDialog(activity, activity.getString(ResourceUtil.getId(activity, "string", "ald_tip")), activity.getString(ResourceUtil.getId(activity, "string", "ald_delete_account_tip")), activity.getString(ResourceUtil.getId(activity, "string", "ald_delete")), activity.getString(ResourceUtil.getId(activity, "string", "ald_cancel")));
                tipsDialog.setActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both removals use the position captured at bind time;
                        // notifyDataSetChanged then rebinds the rows so their positions match the
                        // shorter list.
                        AccountManager.getInstance(activity).removeAccount(accounts.get(position), activity);
                        accounts.remove(position);
                        notifyDataSetChanged();
                        tipsDialog.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    class ViewHolder {
        //账号
        TextView username;
        //删除
        ImageView clearView;
    }

}

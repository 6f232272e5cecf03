/*
 * Posted to the UI thread by GuestLoginCallback, it shows the given message, then reports
 * onFailure(0) through the main view's loginCallback.
 */
package sdk.login.view;

import app.common.ToastUtil;

class ToastRunnable implements Runnable{
    final GuestLoginCallback callback;
    final String message;
    
    ToastRunnable(GuestLoginCallback callback,String message){
        this.callback=callback;
        this.message=message;
    }

    @Override
    public void run() {
        ToastUtil.show(callback.guestListener.activity, message);
        callback.guestListener.mainView.loginCallback.onFailure(0);
    }
}

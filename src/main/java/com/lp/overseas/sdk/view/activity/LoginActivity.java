/*
 * Hosts every login screen in one FrameLayout and swaps which screen is shown. onCreate builds the
 * shared LoginResultListener, asks for the required permissions and calls routeInitialView, which
 * chooses the first screen from the "type" extra or from the saved session. The screens send their
 * clicks back to onClick, which reads the Integer tag of the clicked view either to create a
 * target screen lazily and show it through showView, or to trigger an action on a screen already
 * built. Activity results are forwarded to the screens that exist, and currentView tells
 * onBackPressed which screen is up.
 */
package com.lp.overseas.sdk.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.sdk.core.GameSdkImpl;
import app.sdk.core.GameService;
import app.common.Logger;
import app.common.PermissionUtil;
import app.common.ResourceUtil;
import app.log.AldLog;
import c.c.a.a.constant.LoginType;
import app.login.model.LoginState;
import app.login.model.Session;
import c.c.a.a.reward.ValueListener;
import sdk.core.service.content.manager.ThirdPartyLogin;
import sdk.login.view.AccountLoginView;
import sdk.login.view.ForgetPasswordView;
import sdk.login.view.GuestLoginView;
import sdk.login.view.LoginAutoView;
import sdk.login.view.LoginMainView;
import sdk.login.view.LoginViewBase;
import sdk.login.view.PhoneLoginView;
import sdk.login.view.PhoneCodeLoginView;
import sdk.login.view.PhoneRegisterView;
import sdk.login.view.RealNameRegisterView;

import com.facebook.login.LoginManager;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The orientation comes from the SDK singleton.
	 */
	@Override
	public int getOrientation(){
		return GameSdkImpl.getInstance().requestedOrientation;
	}

	/**
	 * 登录主页
	 */
	private LoginMainView mainLoginView;
	/**
	 * 游客登录
	 */
	private GuestLoginView guestLoginView;
	/**
	 * 快速登录
	 */
	private PhoneCodeLoginView phoneCodeLoginView;

	/**
	 * 实名注册
	 */
	private RealNameRegisterView realNameView;
	/**
	 * 忘记密码
	 */
	private ForgetPasswordView forgetPasswordView;

	/**
	 * 登录
	 */
	private PhoneLoginView phoneLoginView;

	/**
	 * Shown for tag 6 and logged in with tag 10; routeInitialView never shows it.
	 */
	private AccountLoginView accountLoginView;

	/**
	 * 登录
	 */
	private LoginAutoView autoLoginView;

	/**
	 * 手机验证码注册
	 */
	private PhoneRegisterView phoneRegisterView;

	/**
	 * A plain LoginViewBase, created on tag 22, that gets the transparent background in showView.
	 */
	private LoginViewBase pendingStateView;

	/**
	 * 展示内容的容器
	 */
	private FrameLayout container;

	/**
	 * The last view passed to showView; only onBackPressed reads it.
	 */
	private LoginViewBase currentView;

	/**
	 * Created in onCreate before routeInitialView, so every view built afterwards can receive it.
	 */
	private LoginResultListener loginResultListener;

	/**
	 * routeInitialView parses the "type" extra with valueOf, so the extra must match one of these
	 * names exactly. Any other non-null string throws IllegalArgumentException.
	 */
	public enum LoginViewType {
		MAIN_LOGIN_VIEW, ACCOUNT_LOGIN_VIEW, AUTO_LOGIN_VIEW
	}

	/**
	 * Handed to every screen through showView. onFailure with code 1 leaves the current screen in
	 * place, and any other code returns to the main login.
	 */
	public interface LoginResultListener {
		/**
		 * 登录成功
		 */
		void onSuccess();

		/**
		 * 登录失败的结果码
		 */
		void onFailure(int code);
	}

	/**
	 * Each call swaps the only child of the container and sets the container as the content view
	 * again. Only the auto-login and pending-state screens get a transparent background. A
	 * background set here stays on the shared container for the screens that follow.
	 */
	private void showView(LoginViewBase v) {
		container.removeAllViews();
		container.addView(v.layoutView);
		// Setting loginCallback here gives the listener to views built without it, such as the
		// guest, phone-code, register, real-name, forget-password and pending views.
		v.loginCallback = loginResultListener;
		setContentView(container);
		container.requestFocus();
		currentView = v;
		if (v == autoLoginView || v == this.pendingStateView) {
			container.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}

	/**
	 * ACCOUNT_LOGIN_VIEW routes here and shows the phone login view, the same instance that tags
	 * 5, 11 and 25 use.
	 */
	private void showAccountLogin() {
		if (phoneLoginView == null) {
			phoneLoginView = new PhoneLoginView(this, this, loginResultListener);
		}
		showView(phoneLoginView);
	}

	/**
	 * Each show helper builds its view once and reuses it on later calls.
	 */
	private void showAutoLogin() {
		if (autoLoginView == null) {
			autoLoginView = new LoginAutoView(this, this, loginResultListener);
		}
		showView(autoLoginView);
	}

	private void showMainLogin() {
		if (mainLoginView == null) {
			mainLoginView = new LoginMainView(this, this, loginResultListener);
		}
		showView(mainLoginView);
	}

	/**
	 * 处理型初始界面的路由
	 */
	private void routeInitialView() {
		// The service is initialised before its user session is read below.
		GameService.getInstance().init(this);
		// A recognised "type" extra decides the screen on its own and returns before the session
		// is consulted.
		if (getIntent() != null && getIntent().getStringExtra("type") != null) {
			LoginViewType type = LoginViewType.valueOf(getIntent().getStringExtra("type"));
			switch (type) {
				case MAIN_LOGIN_VIEW:
					showMainLogin();
					return;
				case ACCOUNT_LOGIN_VIEW:
					showAccountLogin();
					return;
				case AUTO_LOGIN_VIEW:
					showAutoLogin();
					return;
				default:
			}
		}
		// Example: a session with an empty password whose autoLogin equals the guest code goes to
		// auto login. The same session with any other autoLogin value goes to the main login.
		Session s = GameService.getInstance().user;
		AldLog.logDebug("test---session:" + s);
		if (s == null) {
			// With no session, an ongoing third-party login resumes on the auto-login screen.
			if (!ThirdPartyLogin.getInstance().isThirdPartyLogining(this)) {
				AldLog.logDebug("登录主页");
				showMainLogin();
			} else {
				AldLog.logDebug("第三方自动登录");
				showAutoLogin();
			}
		} else if (!TextUtils.isEmpty(s.password) || s.autoLogin == LoginType.guest.getCode()) {
			AldLog.logDebug("游客或账号密码 自动登录");
			showAutoLogin();
		} else {
			// A saved session without a password (a code login) logs in again from the main login.
			showMainLogin();
		}
	}

	/**
	 * Every result, whatever its request code, is passed to each of these three views that has
	 * been created. Other views do not receive results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (phoneLoginView != null) {
			phoneLoginView.handleActivityResult(this, requestCode, resultCode, data);
		}
		if (mainLoginView != null) {
			mainLoginView.handleActivityResult(this, requestCode, resultCode, data);
		}
		if (autoLoginView != null) {
			autoLoginView.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * super is never called, so back never closes this activity. On the auto-login screen it
	 * cancels auto login, and elsewhere it does nothing.
	 */
	@Override public void onBackPressed() {
		if ((currentView != null && autoLoginView != null && currentView == autoLoginView)) {//自动登录界面屏蔽手机返回键
			autoLoginView.cancelAutoLogin();
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be an Integer: a missing tag fails the unboxing, and another
		// type fails the cast.
		int cs = (Integer)(v.getTag());
		LoginViewBase next = null;//跳转的目的界面，默认为null停留在当前界面
		switch (cs) {
			case 1:// 上次登录，点击修改账号
				// This case acts on the view only when it already exists and changes no screen.
				if (autoLoginView != null) {
					autoLoginView.switchAccount(this);
				}
				break;
			case 2:// 快速登录
				if (phoneCodeLoginView == null) {
					phoneCodeLoginView = new PhoneCodeLoginView(this, this);
				}
				next = phoneCodeLoginView;
				break;
			case 5:// 账号登录
				if (phoneLoginView == null) {
					phoneLoginView = new PhoneLoginView(this, this, loginResultListener);
				}
				next = phoneLoginView;
				break;
			case 6:// 账号登录
				if (accountLoginView == null) {
					accountLoginView = new AccountLoginView(this, this, loginResultListener);
				}
				next = accountLoginView;
				break;
			case 15://游客登录
				if (guestLoginView == null) {
					guestLoginView = new GuestLoginView(this, this);
				}
				next = guestLoginView;
				break;
			case 17:// 游客登录
				if (guestLoginView != null) {
					guestLoginView.login(this);
				}
				break;
			case 16://实名注册
				if (realNameView == null) {
					realNameView = new RealNameRegisterView(this, this);
				}
				next = realNameView;
				break;
			case 18:// 实名确定按钮的点击
				if (realNameView != null) {
					realNameView.register(this);
				}
				break;
			case 105:
				//打开登录主页
				if (mainLoginView == null) {
					mainLoginView = new LoginMainView(this, this, loginResultListener);
				}
				next = mainLoginView;
				break;
			case 8:
				if (phoneRegisterView == null) {
					phoneRegisterView = new PhoneRegisterView(this, this);
				}
				next = phoneRegisterView;
				break;
			case 9:
			case 91:
				// 协议
				startActivity(new Intent(this, PrivacyPolicyActivity.class));
				break;
			case 7: {
				// 帮助：客服页
				Intent help = new Intent(this, WebviewPageActivity.class);
				help.putExtra("CUSTOMER_SERVICE_URL", "1");
				startActivity(help);
				break;
			}
			// The pending view is shown directly, before checkPendingAction runs, rather than
			// through next.
			case 22:
				if (pendingStateView == null) {
					pendingStateView = new LoginViewBase(this);
				}
				showView(pendingStateView);
				pendingStateView.checkPendingAction(this);
				break;
			case 4: // 忘记密码
				if (forgetPasswordView == null) {
					forgetPasswordView = new ForgetPasswordView(this, this);
				}
				// resetSteps runs on every visit, including when the view already exists.
				forgetPasswordView.resetSteps();
				next = forgetPasswordView;
				break;
			case 12:
				// Several get-code buttons share tag 12. The view's resource id picks which screen
				// sends the code, and an unmatched id does nothing.
				int subid = v.getId();
				if (subid == ResourceUtil.getResourceId(this, "id", "gowan_login_phone_get_code")) {
					this.phoneCodeLoginView.sendCode(this);//手机号快速登录获取验证码
				} else if (subid == ResourceUtil.getResourceId(this, "id", "gowan_register_phone_get_code")) {
					phoneRegisterView.sendCode(this);//注册获取验证码
				} else if (subid == ResourceUtil.getResourceId(this, "id", "gowan_register_real_name_phone_get_code")) {
					realNameView.sendCode(this);//实名制注册获取验证码
				} else if (subid == ResourceUtil.getResourceId(this, "id", "ald_forget_2_get_code")) {
					forgetPasswordView.requestResetCode(this);//忘记密码获取验证码
				}
				break;
			case 13:
				if (phoneCodeLoginView != null) {
					phoneCodeLoginView.login(this);
				}
				break;
			case 10:
				if (accountLoginView != null) {
					accountLoginView.login(this);
				}
				break;
			case 11:
				if (phoneLoginView == null) {
					phoneLoginView = new PhoneLoginView(this, this, loginResultListener);
				}
				next = phoneLoginView;
				break;
			case 14:
				if (phoneRegisterView != null) {
					phoneRegisterView.register(this);
				}
				break;
			case 25:
				//弹窗确认触发的界面跳转
				if (forgetPasswordView != null) {
					// The callback expects a String[] with the account at index 0 and the password
					// at index 1, fills them into the phone login view and shows it. Any other
					// result leaves the screen unchanged.
					forgetPasswordView.submitNewPassword(this,new ValueListener() {
						@Override
						public void onResult(Object obj) {
							if (obj instanceof String[]) {
								String[] infos = (String[])obj;
								phoneLoginView.accountInput.setText(infos[0]);
								phoneLoginView.passwordInput.setText(infos[1]);
								showView(phoneLoginView);
							}
						}
					});
				}
				break;
			default:
		}
		// Only the navigation cases reach showView here; tag 22 has already shown its view above.
		if (next != null) {
			showView(next);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flags are set on the decor view before super.onCreate.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//全屏
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		loginResultListener = new LoginResultListener() {
			@Override
			public void onSuccess() {
				// The work is posted with runOnUiThread, so unregistering the Facebook callback
				// and finishing happen on the UI thread whichever thread reports success.
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.log("LoginActivity.class--onCreate()--loginResultListener: success");
						// The Facebook login callback goes before the activity closes.
						LoginManager.getInstance().unregisterCallback(ThirdPartyLogin.getInstance().getCallbackManager());
						finish();
					}
				});
			}

			@Override
			public void onFailure(int code) {
				Logger.log("LoginActivity.class--onCreate()--loginResultListener: failure " + code);
				// Code 1 keeps the current screen, and any other code goes back to the main login.
				if (code != 1) {
					showMainLogin();
				}
			}
		};
		// Routing does not wait for this request. The answer reaches onRequestPermissionsResult,
		// which only calls super.
		String[] permissions = PermissionUtil.getRequiredPermissions();
		if (!PermissionUtil.hasPermissions(this, permissions)) {
			PermissionUtil.requestPermissions(this, permissions, 0);
		}

		routeInitialView();
		Logger.log("test---initLoginView");
	}

	/**
	 * These lifecycle overrides only call super, with debug logs when state is saved or restored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AldLog.logDebug("onRestoreInstanceState");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AldLog.logDebug("onSaveInstanceState");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}

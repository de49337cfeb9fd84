/*
 * Runs the two-step phone sign-up, which also serves password reset when the launch extras carry
 * type "resetPass". In step one the user enters an 11-digit phone number and requests an SMS code.
 * A Handler counts down for about a minute before the code can be requested again, and a broadcast
 * receiver copies a four-digit code from matching incoming SMS into the code field. The phone and
 * code are then verified on the server, and the same two fields switch to password and
 * confirmation. Submitting those either registers or resets the account, then logs in with the new
 * credentials.
 */
package com.obtetor.shop.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetor.common.api.ErrorToast;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.JsonLoginModel;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.model.RegisterModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 */
public class RegisterActivity extends NetBaseActivity {
	/**
	 * Passwords must be 6 to 20 word characters (letters, digits or underscore); for example
	 * "abc12" fails on length and "abc_123" passes.
	 */
	private static final Pattern PD_PATTERN = Pattern
			.compile("^\\w{6,20}$");/* 密码 */
	private final Pattern regex = Pattern
			.compile("\\^[a-zA-Z]\\w{5,17}$");/* 密码 */
	/**
	 * Step ids are compared in setStepState and in ClickListener; only STEP_1 and STEP_2 have
	 * branches there.
	 */
	private final int STEP_1 = 3;
	private final int STEP_2 = 4;
	private final int STEP_3 = 5;
	/**
	 * Starts at phone entry and only moves to STEP_2 after the server accepts the SMS code.
	 */
	private int mCurrentStep = STEP_1;
	/**
	 * Cleared when a code request starts, and set again on request failure or when the countdown
	 * reaches zero, so repeated taps cannot send overlapping requests.
	 */
	private boolean mGetCodeEnabled = true;/* 验证码button开关 */
	/* 短信 */
	private IntentFilter filter;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it only forwards extracted codes to
	 * mhandler.
	 */
	private BroadcastReceiver smsReceiver;
	/* 手机号码 */
	private String mPhoneNum;
	/** 认证编号 */
	private String mAuthCode;
	/* 密码 */
	private String mPassword;
	/**
	 * The "type" extra, passed to every request and used to pick between the register and reset
	 * titles and submit params.
	 */
	private String mCodeType;

	private TextView tv_user_text, tv_step_one, tv_step_two;
	private EditText et_first, et_get_code;
	private Button btn_submit, btn_get_code;
	private ImageView iv_step_one, iv_step_two;

	private LinearLayout ll_get_code;
	private TextView tv_prompt;
	private RegisterModel mRegisterModel;

	/**
	 * Drives the resend countdown: msg.what is the seconds remaining, and each message reposts
	 * itself with one less.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Zero ends the countdown, so the button is restored and clickable again.
			if (msg.what == 0) {
				mGetCodeEnabled = true;
				btn_get_code.setText(getString(R.string.login_get_code));
				btn_get_code.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_common_button_yellow));
				btn_get_code.setClickable(true);
			} else {
				// Trace: httpcode sends 60, which shows the label with 59 and posts 59 a second
				// later, and so on until 1 shows 0 and posts 0.
				int i = msg.what;
				i--;
				btn_get_code.setBackgroundColor(getResources().getColor(
						R.color.line_color_grey));
				btn_get_code.setClickable(false);
				btn_get_code.setText(getString(R.string.login_get_code) + i);
				handler.sendEmptyMessageDelayed(i, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.register_activity);
		// Without extras the mode is unknown, so the screen closes before the receiver exists;
		// this is why onDestroy checks smsReceiver for null.
		if (bundle == null) {
			ErrorToast.dataNull();
			finish();
			return;
		}
		mRegisterModel = new RegisterModel();
		mCodeType = bundle.getString("type");
		// The inherited httpResponse is shared by the code request, code verification and final
		// submit; login uses its own instance.
		httpResponse.setRefreshEnable(true);
		loadFrameLayout();
		setStepState();
		filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");  
		// For this ordered broadcast, the highest priority asks to receive incoming SMS before
		// lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "pdus" extra holds one raw PDU byte array per message part, so each part is
				// decoded and checked separately.
				Object [] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object obj : objs) {
			            byte[] pdu = (byte[]) obj;
			            SmsMessage sms = SmsMessage.createFromPdu(pdu);
			            String message = sms.getMessageBody();
			            Log.d("短信内容", "message：" + message);
			            String from = sms.getOriginatingAddress();
			            // Only parts with a sender and containing the fixed marker text are used,
			            // so unrelated SMS never overwrite the code field.
			            if (!TextUtils.isEmpty(from)) {
			            	if(message.contains("来自邻家")){
			                String code = patternCode(message);
			                if (!TextUtils.isEmpty(code)) {
			                	Message msg = new Message();
			                	msg.what = 1;
			                	Bundle bundle = new Bundle();
			                	bundle.putString("messagecode", code);
			                	msg.setData(bundle);
			                	// The UI is touched through mhandler instead of here, with what 1
			                	// and key "messagecode" matching its switch.
			                	mhandler.sendMessage(msg);
			                }
			            	}
			            }
			        }
				
				}
			
		};
		registerReceiver(smsReceiver, filter);
	}

	/* 加载框架布局 */
	private void loadFrameLayout() {

		mTopView.setBackButtonEnabled(true);
		// Any mode other than "resetPass", including a missing type, shows the register title.
		if ("resetPass".equals(mCodeType)) {
			mTopView.setTitle(R.string.find_password);
		} else {
			mTopView.setTitle(R.string.register);
		}
		tv_step_one = (TextView) findViewById(R.id.tv_register_step_one);
		tv_step_two = (TextView) findViewById(R.id.tv_register_step_two);
		tv_user_text = (TextView) findViewById(R.id.tv_register_user_text);
		et_first = (EditText) findViewById(R.id.et_register_first);
		et_get_code = (EditText) findViewById(R.id.et_register_get_code);

		btn_submit = (Button) findViewById(R.id.btn_register_sure);
		btn_submit.setOnClickListener(new ClickListener());

		btn_get_code = (Button) findViewById(R.id.btn_register_get_code);
		btn_get_code.setOnClickListener(new ClickGetCodeListen());

		iv_step_one = (ImageView) findViewById(R.id.iv_register_step_one);
		iv_step_two = (ImageView) findViewById(R.id.iv_register_step_two);
	}

	/* 设置步骤状态 */
	private void setStepState() {
		// STEP_1 sets up phone entry and the agreement link; STEP_2 reuses the same two fields for
		// password and confirmation.
		switch (mCurrentStep) {
		case STEP_1:
			et_first.setHint(R.string.yx_input_phone);
			et_first.setInputType(InputType.TYPE_CLASS_PHONE);
			btn_submit.setText(R.string.next_step);
			tv_user_text.setText(Html.fromHtml(getString(R.string.login_agree_user_agreement)
					+ "<font color='#006699'>"+ getString(R.string.login_use_agreement) +"</font>"));
			tv_user_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MActivityUtil.startActivity(RegisterActivity.this,
							ArticleActivity.class);
				}
			});
			break;
		case STEP_2:// 输入密码
			btn_get_code.setVisibility(View.GONE);
			iv_step_one.setBackgroundResource(R.drawable.register_step_one_gray);
			tv_step_one.setTextColor(getResources().getColor(R.color.grey));
			iv_step_two
					.setBackgroundResource(R.drawable.register_step_two_green);
			tv_step_two.setTextColor(getResources().getColor(
					R.color.btn_common_green_normal));
			// Both fields are cleared because they held the phone and SMS code, which are already
			// saved in mPhoneNum and mAuthCode.
			et_first.setText("");
			et_first.setHint(R.string.yx_pd_limit);
			et_first.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et_get_code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et_get_code.setText("");
			et_get_code.setHint(R.string.yx_confirm_pd);
			btn_submit.setText(R.string.register_next);
			btn_submit.setBackgroundColor(getResources().getColor(
					R.color.btn_common_green_normal));
			tv_user_text.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling after unregistering stops a second unregister call, which would throw for an
		// unregistered receiver.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	/* 发送验证码的post */
	private void httpcode() {
		// Asks the server to send an SMS code to mPhoneNum for the current type; the countdown
		// starts only on success.
		httpResponse.postData(ResultModel.class,
				CommonRequestParams.getRegisterAuthCodeParams(mPhoneNum,
						mCodeType), new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {

						// 60 seeds the countdown handler, giving about 60 one-second ticks before
						// the button is enabled again.
						handler.sendEmptyMessage(60);
						MToastUtil.show(MResUtil
								.getString(R.string.yx_send_success));
						hideKeyBoard();
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
						// Re-enables requesting right away, because no countdown was started.
						mGetCodeEnabled = true;
					}
				});

	}

	/* 判断两个输入框是否一致 */
	private boolean checkAccordance(EditText et1, EditText et2) {
		// Both fields must be non-blank and equal after trimming; the length check comes before
		// equals.
		return checkEtNotNull(et1)
				&& checkEtNotNull(et2)
				&& et1.getText().toString().trim().length() == et2.getText()
						.toString().trim().length()
				&& et1.getText().toString().trim()
						.equals(et2.getText().toString().trim());
	}

	/* 判断输入框是否规定长度 */
	private boolean checkEtPhone(EditText etCheck) {
		String phoneText = etCheck.getText().toString().trim();
		// Requires exactly eleven digits, so "1381234567" (ten digits) or any entry containing a
		// space inside it fails.
		Pattern pattern = Pattern.compile("^\\d{11}$");
		Matcher matcher = pattern.matcher(phoneText);
		return checkEtNotNull(etCheck) && phoneText.length() == 11
				&& matcher.matches();
	}

	/* 判断输入框是否有输入 */
	private boolean checkEtNotNull(EditText etCheck) {
		// Trimmed text must be non-empty, so a field with only spaces counts as empty.
		return !"".equals(etCheck.getText().toString().trim())
				&& etCheck.getText() != null;
	}

	/* 判断密码是否符合要求 */
	private boolean patternPassword(String password) {
		Matcher result = PD_PATTERN.matcher(password);
		return result.matches();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/* 隐藏软键盘 */
	public void hideKeyBoard() {
		new MSoftKeyboardUtil(this).HideSoftKeyboard();
	}

	/*
	 * 登录的post
	 * 
	 * @param userName 用户名（手机号）
	 * 
	 * @param passWord 密码
	 */
	public void login(final String userName, String passWord) {
		// A separate HttpResponse keeps this request apart from the activity's shared one.
		HttpResponse httpResponse = new HttpResponse(this);
		httpResponse.setRefreshEnable(true);

		httpResponse.postData(
				JsonLoginModel.class,
				CommonRequestParams.getLoginParams(userName, passWord,
						MDataAccess.getStringValueByKey("clientid")),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						// On success the account name, user model and auth key are stored before
						// LoginActivity is closed and the refresh broadcast is sent.
						UserAPI.saveLoginAccount(userName);
						JsonLoginModel jsonModel = (JsonLoginModel) obj;
						LoginModel userInfoModel = jsonModel.data;
						UserAPI.saveUser(userInfoModel);
						GJCLOG.v("login key:" + UserAPI.getAuthKey());
						new CommonRequestParams();
						GJCLOG.v(UserAPI.getUser().toString());
						setResult(Activity.RESULT_OK);
						// LoginActivity exposes a static instance; closing it means the user is
						// not returned to the login screen.
						if (LoginActivity.instance != null) {
							LoginActivity.instance.finish();
						}
						Intent mintent = new Intent();
						// Broadcast so other screens listening for this action can reload the
						// signed-in user's data.
						mintent.setAction("android.intent.action.PERSON_REFRESH");
						sendBroadcast(mintent);
						finish();
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});

	}

	/* 获取验证码 */
	private final class ClickGetCodeListen implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Validates the phone before the enabled flag is checked, so an invalid number shows
			// an error even during a countdown.
			if (checkEtNotNull(et_first)
					&& checkEtPhone(et_first)) {
				hideKeyBoard();
				mPhoneNum = et_first.getText().toString().trim();
				if (mGetCodeEnabled) {
					// Cleared before the request so taps during the network call are ignored;
					// onFail or the countdown sets it again.
					mGetCodeEnabled = false;
					if (!et_first.getText().toString().equals("")) {
						httpcode();
					} else {
						MToastUtil.show(RegisterActivity.this,
								getString(R.string.setting_fast_login_write_phone));
					}
				}

			} else {
				Toast.makeText(RegisterActivity.this, R.string.input_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/* 点击下一步 */
	private final class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// One button drives both steps; the step decides which request is sent.
			switch (mCurrentStep) {
			case STEP_1:
				if (checkEtNotNull(et_first)
						&& checkEtPhone(et_first)) {
					mPhoneNum = et_first.getText().toString().trim();
					if (checkEtNotNull(et_get_code)) {
						mAuthCode = et_get_code.getText().toString().trim();
						// Server check of phone, type and code; only success moves to the password
						// step, so mAuthCode is verified before it is reused at submit.
						httpResponse
								.postData(
										ResultModel.class,
										CommonRequestParams
												.getRegisterAuthCodeAuthParams(
														mPhoneNum, mCodeType,
														mAuthCode),
										new RequestDataHandler() {

											@Override
											public void onSuccess(Object obj) {
												MToastUtil
														.show(MResUtil
																.getString(R.string.yx_please_input_pd));
												// The step must be set before setStepState so the
												// STEP_2 layout is applied.
												mCurrentStep = STEP_2;
												setStepState();
											}

											@Override
											public void onFail(
													ResultModel error) {
												MToastUtil.show(error.err_msg);
												MXPLOG.i(error.err_msg);
											}

										});
					} else {
						Toast.makeText(RegisterActivity.this,
								R.string.input_get_code, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, R.string.input_error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case STEP_2:
				// Passwords must match before their format is checked, so a mismatch reports
				// input_not_same, not the length hint.
				if (checkAccordance(et_first, et_get_code)) {
					mPassword = et_first.getText().toString().trim();
					if (patternPassword(mPassword)) {
						RequestParams params = null;
						// "resetPass" sends reset params, and every other type sends register
						// params; both carry phone, type, verified code and password.
						if (mCodeType.equals("resetPass")) {
							params = CommonRequestParams.getPassResetParams(
									mPhoneNum, mCodeType, mAuthCode, mPassword);
						} else {
							params = CommonRequestParams.getRegisterSubmitParams(
									mPhoneNum, mCodeType, mAuthCode, mPassword);
						}

						httpResponse.postData(ResultModel.class, params,
								new RequestDataHandler() {
									@Override
									public void onSuccess(Object obj) {
										// Keeps the phone as the saved account and fills
										// mRegisterModel before logging in with the same
										// credentials.
										UserAPI.saveLoginAccount(mPhoneNum);
										mRegisterModel.seller_phone = mPhoneNum;
										mRegisterModel.password = mPassword;
										mRegisterModel.seller_code = mAuthCode;
										if ("resetPass".equals(mCodeType)) {
											MToastUtil.show(MResUtil
													.getString(R.string.yx_change_pd_success));
											login(mPhoneNum, mPassword);
										} else {
											MToastUtil.show(MResUtil
													.getString(R.string.register_success));
											login(mPhoneNum, mPassword);
										}
										finish();
									}

									@Override
									public void onFail(ResultModel error) {
										MToastUtil.show(error.err_msg);
									}
								});
					} else {
						MToastUtil.show(MResUtil.getString(R.string.yx_pd_limit));
					}
				} else {
					CXLOG.d(et_first.getText().toString());
					Toast.makeText(RegisterActivity.this,
							R.string.input_not_same, Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	}

	/**
	 * Runs on the main thread and fills the SMS code field with what the receiver extracted.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//获取验证码内容
				String codeMsg = msg.getData().getString("messagecode");
				Log.d("得到的code", codeMsg);
				et_get_code.setText(codeMsg);
				break;

			default:
				break;
			}
		}
	 };
	/**
	 * Matches a run of exactly four digits with no digit on either side: "code 5821." gives
	 * "5821", while "123456" gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		// find returns the first such run, so with several four-digit numbers the earliest one
		// wins; null means no code was found.
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
}

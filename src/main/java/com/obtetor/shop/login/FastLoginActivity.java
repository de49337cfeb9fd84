/*
 * SMS-code login screen. The user enters a phone number, requests a code, then submits the phone
 * number and the code. A successful login saves the account and user model, and the activity
 * finishes with RESULT_OK. getValue copies both fields into phoneNum and code before each check.
 * mGetCodeEnabled blocks a second code request while one is in flight or the countdown is running.
 * The Handler runs the countdown after a code has been sent.
 */
package com.obtetor.shop.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MPhoneUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.JsonLoginModel;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastLoginActivity extends NetBaseActivity {

	private EditText et_phone;
	private EditText et_code;
	private Button btn_code;
	private Button btn_next;
	private String phoneNum;
	private String code;
	/**
	 * Hides the inherited httpResponse field, so every request in this class goes through this
	 * instance.
	 */
	private HttpResponse httpResponse = new  HttpResponse(this);
	/**
	 * Set false when a code request starts. It becomes true again on invalid input, on a failed
	 * request, or when the countdown reaches 0.
	 */
	private boolean mGetCodeEnabled = true;//获取验证码按钮可用
	
	/** 验证码倒计时：what 为剩余秒数，0 时恢复按钮 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Uses msg.what as the remaining count. sendEmptyMessage(60) shows the label with 59 and
		// schedules 59 a second later, and so on down to the message with what 1, which shows 0
		// and schedules 0. The message with what 0 restores the button, so the button stays
		// disabled for about 60 seconds.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mGetCodeEnabled = true;
				btn_code.setText(getString(R.string.login_get_code));
				btn_code.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_common_button_yellow));
				btn_code.setClickable(true);
			} else {
				int time = msg.what;
				time--;
				btn_code.setBackgroundColor(getResources().getColor(
						R.color.line_color_grey));
				btn_code.setClickable(false);
				btn_code.setText(getString(R.string.login_get_code) + time);
				handler.sendEmptyMessageDelayed(time, 1000);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.order_fast_login_activity);
		findViews();
		getValue();
	}

	private void findViews() {
		mTopView.setTitle(R.string.SMS_code);
		mTopView.setBackButtonEnabled(true);
		
		et_phone = (EditText) findViewById(R.id.et_order_fast_login_get_phone);
		et_code = (EditText) findViewById(R.id.et_order_fast_login_get_code);
		btn_code = (Button) findViewById(R.id.btn_order_fast_login_get_code);
		btn_next = (Button) findViewById(R.id.btn_order_fast_login_submit);

		btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getValue();
				// With the flag false, for example during a countdown, the phone-number toast is
				// shown even when the number is valid.
				if (mGetCodeEnabled && MPhoneUtil.checkPhone(phoneNum)) {
					mGetCodeEnabled = false;
					httpcode();
				} else {
					MToastUtil.show(getString(R.string.please_input_phone_number));
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Configures the shared instance just before login; these settings stay on it for
				// any later requests made through it.
				httpResponse.setRefreshEnable(true);
				httpResponse.setProgressBarEnable(true);
				httpResponse.setSaveSdcardEnable(false);
				httpFastLogin();
			}
		});
	}

	private void getValue() {
		phoneNum = et_phone.getText().toString().trim();
		code = et_code.getText().toString().trim();
	}

	private void httpcode(){
		// A second, stricter check: the trimmed input must be exactly 11 digits.
		if (checkEtPhone(et_phone)) {
			getValue();
			httpResponse.postData(ResultModel.class,
					CommonRequestParams.getRegisterAuthCodeParams(phoneNum, "login"), new RequestDataHandler() {
						@Override
						public void onSuccess(Object obj) {
							MToastUtil.show(MResUtil.getString(R.string.yx_send_success));
							// Starts the countdown at 60 only after the server confirms the code
							// was sent.
							handler.sendEmptyMessage(60);
						}
						@Override
						public void onFail(ResultModel error) {
							// Re-enables the button so the user can retry after a failed send.
							mGetCodeEnabled = true;
							MToastUtil.show(error.err_msg);
						}
					});
		} else {
			mGetCodeEnabled = true;
			Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
		}
	}
	/*快速登录请求*/
	private void httpFastLogin() {
		// Reads the fields again because the user may have edited them after requesting the code.
		getValue();
		if (MPhoneUtil.checkPhone(phoneNum)) {
			if (MStringUtil.isOK(code)) {
				httpResponse.postData(JsonLoginModel.class, CommonRequestParams.getFastLoginParams(phoneNum, code),
						new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						// Saves the phone number as the login account before the returned user
						// model is stored.
						UserAPI.saveLoginAccount(phoneNum); //保存登录帐号
						JsonLoginModel jsonModel = (JsonLoginModel) obj;
						LoginModel userInfoModel = jsonModel.data;
						UserAPI.saveUser(userInfoModel);
						GJCLOG.v("login key saved");
						new CommonRequestParams();
						setResult(RESULT_OK);
						finish();
					}
					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});
			} else {
				MToastUtil.show(getString(R.string.yx_input_check_code));
			}
		} else {
			MToastUtil.show(getString(R.string.input_error));
		}
	}
	/** 检查手机号输入是否符合格式 */
	private boolean checkEtPhone(EditText etCheck) {
		String str = etCheck.getText().toString().trim();
		// For example, "12345678901" matches, while "1234567890" and "1234567890a" do not.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(str);
		return checkEtNotNull(etCheck) && (str.length() == 11) && m.matches();
	}
	/** 检查输入内容是否为空 */
	private boolean checkEtNotNull(EditText etCheck) {
		// Trims the text first, so input of only spaces counts as empty.
		return !"".equals(etCheck.getText().toString().trim()) && etCheck.getText() != null;
	}
}

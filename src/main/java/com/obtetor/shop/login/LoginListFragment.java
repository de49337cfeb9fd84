/*
 * Fragment that shows one login form in two modes, chosen by the "type" argument: "on" turns the
 * second field into an SMS verification code with a send-code button, and any other non-null value
 * keeps password login. newInstance stores the type in the arguments. onCreateView inflates and
 * binds the views, then onActivityCreated, which runs after it, reads the type to configure those
 * views. onActivityCreated also registers a receiver on the host activity that pulls a four-digit
 * code out of matching texts and posts it to the handler, which writes it into the code field. The
 * login button calls login() or httpFastLogin(), and either one finishes the host activity on
 * success.
 */
package com.obtetor.shop.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MNetUtil;
import com.obtetor.common.utils.MPhoneUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.login.model.JsonLoginModel;
import com.obtetor.shop.login.model.LoginModel;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.order.OrderActivity;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginListFragment extends Fragment {

	private String type;

	private RequestParams mParams;
	private int mPage = 1;
	private boolean isFirst = true;
	private boolean isSelect = true;
	private HttpResponse mHttpResponse, httpResponse;
	private Activity mActivity;
	private EditText et_username, et_password;
	private Button btn_login,btn_get_code;
	private TextView tv_fast_login, tv_find_password;
	private String userName;
	private String passWord;
	private String phoneNum;
	private String code;
	
	
	/**
	 * Matches exactly four digits with no digit directly before or after, so "code 1234." yields
	 * "1234", while a run such as "12345" yields nothing because every four-digit window in it
	 * touches another digit.
	 */
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	private IntentFilter filter;
	private BroadcastReceiver smsReceiver;

	/**
	 * Dispatches on msg.what. Case 2 polls MNetUtil.checkNet every 2000 ms until it passes, then
	 * posts case 1. Case 3 takes the code stored under "messagecode" by the SMS receiver and puts
	 * it into the code field.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;
			switch (result) {
			case 1:
				if (MNetUtil.checkNet(mActivity)) {

				}
				break;
			case 2:
				if (MNetUtil.checkNet(mActivity)) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessageDelayed(2, 2000);
				}
				break;
			case 3:
				String codeMsg=msg.getData().getString("messagecode");
				Log.d("得到的code", "code received");
				et_password.setText(codeMsg);
				break;
			}
		}
	};

	/**
	 * The type goes into the arguments bundle so it survives fragment recreation;
	 * onActivityCreated reads it back under the same "type" key.
	 */
	public static LoginListFragment newInstance(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		LoginListFragment fragment = new LoginListFragment();
		fragment.setArguments(bundle);
		fragment.isFirst = true;
		fragment.isSelect = true;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// newInstance never stores a "model" entry, so mParams is null for fragments built
			// through it.
			mParams = (RequestParams) bundle.getSerializable("model");
			type = bundle.getString("type");
		}
		// The views already exist here because onCreateView runs before onActivityCreated; a null
		// type leaves the layout's own defaults in place.
		if (type != null) {
			if ("on".equals(type)) {
				btn_get_code.setVisibility(View.VISIBLE);
				tv_find_password.setVisibility(View.GONE);
				// A phone-class input type gives a numeric keypad for the code, while the else
				// branch masks the field as a password.
				et_password.setInputType(InputType.TYPE_CLASS_PHONE);
				et_password.setHint(getResources().getString(
						R.string.input_check_code_text));
				Drawable drawable1 = getResources().getDrawable(
						R.drawable.login_phone);
				et_username.setCompoundDrawablesWithIntrinsicBounds(drawable1,
						null, null, null);
			} else {
				btn_get_code.setVisibility(View.GONE);
				tv_find_password.setVisibility(View.VISIBLE);
				et_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_password.setHint(getResources().getString(R.string.password));
				Drawable drawable2 = getResources().getDrawable(
						R.drawable.login_user);
				et_username.setCompoundDrawablesWithIntrinsicBounds(drawable2,
						null, null, null);
			}
		}
		//接收短信
		filter=new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(Integer.MAX_VALUE); //设置最高优先级
		smsReceiver = new BroadcastReceiver() { //实例化内部类，执行短信拦截代码

			@Override
			public void onReceive(Context context, Intent intent) {

				// Each element of the "pdus" extra is one raw PDU byte array, and each one is
				// parsed and checked on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus"); //提取短信消息
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;  //获取短信内容
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody(); //短信正文
					Log.d("短信内容", "message received");
					String from = sms.getOriginatingAddress(); //短信来源号码
					// Only texts with a non-empty sender and the fixed marker phrase in the body
					// are used; patternCode returns null when there is no isolated four-digit run,
					// and such a message is skipped.
					if (!TextUtils.isEmpty(from) && message.contains("来自邻家")) {
						String code=patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							Message msg=new Message();
							msg.what=3;
							Bundle bundle=new Bundle();
							bundle.putString("messagecode", code);
							msg.setData(bundle);
							// The code reaches the EditText only through handler case 3, under the
							// same "messagecode" key that case reads.
							handler.sendMessage(msg);
						}
					}
				}
			}
		};
		// The receiver belongs to the host activity, not the fragment, so it has to be
		// unregistered from that same activity, which onDestroy does.
		getActivity().registerReceiver(smsReceiver, filter); //通过代码注册 BroadcastReceiver


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(smsReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.login_activity, null);
		et_username = (EditText) view
				.findViewById(R.id.et_login_activity_username);
		et_password = (EditText) view
				.findViewById(R.id.et_login_activity_password);
		btn_login = (Button) view.findViewById(R.id.btn_login_activity_login);
		tv_find_password = (TextView) view
				.findViewById(R.id.tv_login_activity_find_password);
		btn_get_code = (Button) view.findViewById(R.id.btn_login_get_code);
		// Both fields hide the soft keyboard when they lose focus; gaining focus does nothing.
		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					MSoftKeyboardUtil.hideInputMethod(mActivity, arg0);
				}
			}
		});
		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					MSoftKeyboardUtil.hideInputMethod(mActivity, arg0);
				}
			}
		});
		btn_get_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				httpcode();
			}
		});

		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In "on" mode httpFastLogin reads and validates both fields itself; in the other
				// mode the trimmed username and password go to login with no empty or network
				// check here.
				if ("on".equals(type)) {
					httpFastLogin();
				} else {
					userName = et_username.getText().toString().trim();
					passWord = et_password.getText().toString().trim();
					login(userName, passWord);
				}
			}
		});
		// Opens RegisterActivity with type "resetPass" and leaves this fragment's activity open.
		tv_find_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("输出：onclick被点击了");
				Bundle bundle = new Bundle();
				bundle.putString("type", "resetPass");
				MActivityUtil.startActivity(getActivity(),
						RegisterActivity.class, bundle);
			}
		});
		return view;

	}

	/**
	 * Posts the credentials plus the stored "clientid" and parses the reply as JsonLoginModel. On
	 * success it saves the account name and user model, optionally opens OrderActivity, sets
	 * AroundStoreActivity.fistInFlag and the "ORDER_REFRASH" key, and finishes the host activity.
	 * On failure it shows the server's err_msg and stays on the form.
	 */
	public void login(final String userName, String passWord) {
		HttpResponse httpResponse = new HttpResponse(mActivity);
		httpResponse.setRefreshEnable(true);
		httpResponse.postData(JsonLoginModel.class,
				CommonRequestParams.getLoginParams(userName, passWord,
						MDataAccess.getStringValueByKey("clientid")),
				new RequestDataHandler() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onSuccess(Object obj) {
						UserAPI.saveLoginAccount(userName);
						JsonLoginModel jsonModel = (JsonLoginModel) obj;
						LoginModel userInfoModel = jsonModel.data;
						UserAPI.saveUser(userInfoModel);
						MXPLOG.i(userInfoModel + "");
						GJCLOG.v("login key saved");
						new CommonRequestParams();
						int value = MDataAccess
								.getIntValueByKey("LoginSwitchActivity");
						// A stored value of 1 is reset to 0 and opens the order screen once. For
						// example, a second login afterwards reads 0 and goes straight to finish.
						switch (value) {
						case 1:
							MDataAccess.saveValueByKey("LoginSwitchActivity", 0);
							MActivityUtil.startActivity(mActivity,
									OrderActivity.class);
							break;
						}
						AroundStoreActivity.fistInFlag = true;
						MDataAccess.saveValueByKey("ORDER_REFRASH", true);
						
						mActivity.finish();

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

	public void hideKeyBoard() {
		MSoftKeyboardUtil util = new MSoftKeyboardUtil(mActivity);
		util.HideSoftKeyboard();
	}

	/**
	 * Captures both fields as phone number and code and creates a fresh HttpResponse;
	 * httpFastLogin and httpcode both call this before they use httpResponse.
	 */
	private void getValue() {
		phoneNum = et_username.getText().toString().trim();
		code = et_password.getText().toString().trim();
		httpResponse = new HttpResponse(mActivity);
	}

	private void httpFastLogin() {

		getValue();
		// The phone number is checked first, then a non-empty code, and each failure shows its own
		// toast without sending anything.
		if (MPhoneUtil.checkPhone(phoneNum)) {
			if (MStringUtil.isOK(code)) {
		httpResponse.postData(JsonLoginModel.class,
				CommonRequestParams.getFastLoginParams(phoneNum,code),
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						// Stores the account and user the same way as login, but skips the
						// LoginSwitchActivity redirect and the ORDER_REFRASH key.
						UserAPI.saveLoginAccount(phoneNum);
						JsonLoginModel jsonModel = (JsonLoginModel) obj;
						LoginModel userInfoModel = jsonModel.data;
						UserAPI.saveUser(userInfoModel);
						AroundStoreActivity.fistInFlag = true;
						GJCLOG.v("login key saved");
						mActivity.finish();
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

	/**
	 * Asks the server to text a code for purpose "login" to the number in the username field, but
	 * only after checkEtPhone accepts that field.
	 */
	private void httpcode() {
		if (checkEtPhone(et_username)) {
			getValue();
		httpResponse.postData(
				ResultModel.class,
				CommonRequestParams.getRegisterAuthCodeParams(phoneNum,
						"login"), new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						MToastUtil.show(MResUtil.getString(R.string.yx_send_success));
						handler.sendEmptyMessage(60);
					}

					@Override
					public void onFail(ResultModel error) {
						
						MToastUtil.show(error.err_msg);
					}
				});
		} else {
			Toast.makeText(mActivity, R.string.input_error, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Trims the text, then requires exactly eleven digits. For example, "13800000000" passes,
	 * while a ten-digit number or one with an inner space fails.
	 */
	private boolean checkEtPhone(EditText etCheck){  
	    String str = etCheck.getText().toString().trim();  
	    Pattern p = Pattern.compile("^\\d{11}$"); 
	    Matcher m = p.matcher(str);  
	    return checkEtNotNull(etCheck) && str.length()==11 && m.matches();  
	}  
	/**
	 * True when the trimmed text is non-empty.
	 */
	private boolean checkEtNotNull(EditText etCheck){  
	    return !"".equals(etCheck.getText().toString().trim()) && etCheck.getText() != null;  
	}
	
	/**
	 * Returns the first isolated four-digit run, or null for empty input or no match. For example,
	 * "code 5678, valid 10 minutes" gives "5678", because "10" has only two digits.
	 */
	private String patternCode(String patternContent){
		String s = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				s = matcher.group();
			}
		}
		return s;
	}

}

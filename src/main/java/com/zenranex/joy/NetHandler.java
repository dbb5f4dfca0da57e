/*
 * Talks to a game platform server and a separate middleware server: it initializes the SDK, logs a
 * player in by stored token, device identifier or third-party account, binds accounts, creates and
 * verifies in-app purchase orders for two payment channels, and logs out. One shared instance
 * holds the configuration read from manifest meta-data in initialize, the Volley queue, and the
 * session state (token, account id, bind flag, session) that login and bind fill and that order
 * and verify calls read. Platform requests put a JSON body into a signed GET query built by
 * GetUrl, while middleware requests send plain signed query parameters. Every request runs
 * asynchronously and reports through the nested listener interfaces, with most failures wrapped by
 * jsonFromResult into JSON that carries a joyCode. initialize has to run first, since it creates
 * the queue, the database helper and the saved context that the other calls rely on.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.util.JoyLog;
import com.util.PrefsUtil;
import com.zenranex.stat.DeviceID;
import com.zenranex.stat.DeviceInfo;
import com.zenranex.stat.HttpTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton whose fields have no synchronization beyond getInstance; Volley delivers
 * the listener callbacks that write the session fields on the main thread.
 */
public class NetHandler {

	/**
	 * Used both as the marker passed into loginRequest for the device-reset login and as the key
	 * added to the login result JSON, where its value is the string "true" or "false".
	 */
	public static final String isRemedy = "isRemedy";

	/**
	 * Created lazily by getInstance and never reset.
	 */
	private static NetHandler mNetHandler = null;

	/**
	 * Created in initialize; every request method adds to it, so calling any of them before
	 * initialize has reached that step finds it null.
	 */
	private RequestQueue mQueue;

	/**
	 * Sent as the channel parameter to the middleware, and the first part of both middleware
	 * signatures and of the session data.
	 */
	String CHANNEL_NAME = "haiwai";

	/**
	 * Sent as the version field of every platform request body.
	 */
	private String APP_VER = "1000";

	/**
	 * Default only; initialize replaces it with the SERVER_URL meta-data value, and each platform
	 * endpoint path is appended to it.
	 */
	private String BASE_URL = "http://sdk-test.example";

	/**
	 * Read from ldGameId meta-data; sent to the middleware as gameid and included in its
	 * signatures.
	 */
	private String mGameId = "";

	/**
	 * Only hashed into middleware signatures, never sent as a parameter.
	 */
	private String mGamekey = "";

	/**
	 * Sent as the appid query parameter and part of every platform and middleware signature.
	 */
	String mAppId;

	/**
	 * Placed first in the text GetUrl signs; never sent itself.
	 */
	private String mAppKey;

	/**
	 * Base address for loginMiddle; the query is appended directly after a question mark.
	 */
	private String mLoginUrl = "";

	/**
	 * Base address for requestMiddleOrder, built the same way.
	 */
	private String mOrderUrl = "";

	/**
	 * Read from meta-data and exposed through getChannel; no request here sends it.
	 */
	private String mChannel = "";

	/**
	 * Current platform token: set by each successful login or bind and sent by order and verify
	 * calls; the card-payment calls refill it from the token preference when it is empty.
	 */
	String mToken = "";

	/**
	 * Platform account id from the last successful login or bind; sent to the middleware as uid or
	 * platformid and used to choose which stored Google purchases to retry.
	 */
	String mUserId = "";

	/**
	 * Encoded session built by loginMiddle after middleware success; bind resets it to empty.
	 */
	String mSession = "";

	/**
	 * Bind flag as text: copied from isbind on device and token login, set to "1" after
	 * third-party login or bind.
	 */
	String mIsBind = "";

	/**
	 * Set by initialize; loginOut reads the package name and writes preferences through it, so it
	 * depends on initialize having run.
	 */
	Context activity;

	// 本地存储
	TransDbHelper mDbHelper = null;

	/**
	 * Lazy singleton; synchronized so concurrent first calls still share one instance.
	 */
	public synchronized static NetHandler getInstance() {
		if (mNetHandler == null) {
			mNetHandler = new NetHandler();
		}

		return mNetHandler;
	}
	/**
	 * The values these getters return stay empty until a login or bind callback fills them.
	 */
	public String getUserId(){
		return mUserId;
	}
	public String getSession(){
		return mSession;
	}
	public String getChannel() {
		return mChannel;
	}
  public String getBind(){
	return mIsBind;
  }
	/**
	 * Steps run in order inside one try: meta-data, database helper, background device-id job,
	 * queue, then the Initialize request. An exception in any step skips the rest and reports
	 * onInit(false, exception text), which can leave mQueue unset.
	 */
	public void initialize(final Activity activity,
			final NetHandler.OnInit onInit) {
		this.activity = activity;
		try {
			mGameId = DeviceInfo.getMetaData(activity, "ldGameId");
			mGamekey = DeviceInfo.getMetaData(activity, "ldGameKey");
			mAppId = DeviceInfo.getMetaData(activity, "appId");
			mAppKey = DeviceInfo.getMetaData(activity, "appKey");
			mChannel = DeviceInfo.getMetaData(activity, "channel");
			mLoginUrl = DeviceInfo.getMetaData(activity, "loginVerifyUrl");
			mOrderUrl = DeviceInfo.getMetaData(activity, "payRequestUrl");
			BASE_URL = DeviceInfo.getMetaData(activity, "SERVER_URL");

			// The helper must exist before insertDeviceId, whose background task uses it.
			mDbHelper = TransDbHelper.getInstance(activity);
			insertDeviceId(activity);

			mQueue = Volley.newRequestQueue(activity);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "1");
			jsonObject.put("app", getPhoneInfo(activity));
			jsonObject.put("ip", DeviceInfo.getIP());
			jsonObject.put("mac", DeviceInfo.getWlanMac(activity));
			String url = BASE_URL + "/api/v1/Initialize.ashx";
			// GetUrl encodes and signs the JSON; the whole body travels in the query string of a
			// GET.
			String requestUrl = GetUrl(url, jsonObject.toString());
			Log.d("JoySdk", "平台初始化请求:" + requestUrl);
			StringRequest request = new StringRequest(Request.Method.GET,
					requestUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only code 1 counts as success; in both branches the listener
								// gets the raw response text unchanged.
								if (jsonObject.getInt("code") == 1) {
									Log.d("JoySdk", "平台初始化成功");
									if (onInit != null) {
										onInit.onInit(true, response);
									}
								} else {
									if (onInit != null) {
										onInit.onInit(false, response);
									}
									Log.d("JoySdk", "平台初始化失败，"
											+ jsonObject.getString("message"));
								}
							} catch (Exception e) {
								// Reached when the reply is not JSON or lacks code; jsonFromResult
								// then keeps non-JSON text under a message key with joyCode 2.
								e.printStackTrace();
								if (onInit != null) {
									onInit.onInit(false, jsonFromResult(2, response).toString());
								}
								Log.d("JoySdk", "平台初始化失败," + e.toString());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							JoyLog.d("平台初始化失败，连接服务器失败，"
									+ error.toString());
							if (onInit != null) {
								onInit.onInit(false, error.toString());
							}
						}
					});
			request.setTag("init");
			// A 30 s initial timeout and one retry; with backoff multiplier 1.0 Volley raises the
			// retry's timeout to 60 s, so a silent server is reported after about 90 s. The same
			// policy is used by every request in this class.
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
			if (onInit != null) {
				onInit.onInit(false, e.toString());
			}
		}
	}

	// 异步获取设备标识并存入本地数据库
	private void insertDeviceId(final Activity activity) {
		// Keeps the identifier lookup and database call off the main thread; onPostExecute then
		// writes the result to preferences back on the main thread.
		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				String deviceId = getDeviceId(activity);
				// Null or either of these two fixed MAC-form values counts as unusable: the stored
				// table is cleared and a DeviceID value is used instead. The equals calls are made
				// on the literals, so a null deviceId does not throw before the null test.
				if ("02:00:00:00:00:00".equals(deviceId)
						|| "00:00:00:00:00:00".equals(deviceId)
						|| deviceId == null) {
					mDbHelper.deleteTable("equipment_information");
					deviceId = DeviceID.getDeviceID(activity);
				}
				// Whatever this returns becomes the deviceId preference; String.valueOf turns a
				// null result into the text "null".
				return mDbHelper.getOrInsertDeviceId(activity, deviceId);
			}

			@Override
			protected void onPostExecute(Object idObj) {
				super.onPostExecute(idObj);
				JoyLog.d("deviceId:" + idObj);
				PrefsUtil.putString(activity, "deviceId", String.valueOf(idObj));
			};

		}.execute();
	}

	/**
	 * 0 设备标识首次登录请求
	 * 
	 * @param activity
	 * @param onLogin
	 */
	public void login(final Activity activity,
			final NetHandler.OnLogin onLogin) {
		// A non-empty quickLogin preference, written by loginRequest after a device login and
		// cleared by tokenLogin on code 5 or by loginOut, sends control to tokenLogin; otherwise a
		// device login is built here.
		try {
			// 优先使用本地token登录
			String quickLoginToken = PrefsUtil.getString(activity, "quickLogin");
			if (quickLoginToken != null && !"".equals(quickLoginToken)) {
				tokenLogin(activity, quickLoginToken, onLogin);
			}else{
              // 先判断本地guid
				String deviceId = PrefsUtil.getString(activity, "deviceId");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("version", APP_VER);
				jsonObject.put("method", "30");
				jsonObject.put("deviceid",
						deviceId == null ? getDeviceId(activity) : deviceId);
				jsonObject.put("mobile", getPhoneInfo(activity));
				jsonObject.put("ip", DeviceInfo.getIP());
				jsonObject.put("mac", DeviceInfo.getWlanMac(activity));
				jsonObject.put("package", activity.getPackageName());
				String url = BASE_URL + "/api/v1/QuickLogin.ashx";
				url = GetUrl(url, jsonObject.toString());
				JoyLog.d("login url:" + url);
				// A null flag makes loginMiddle hand the middleware response, not the platform
				// one, to the listener.
				loginRequest(activity, url, null, onLogin);
			}
		} catch (JSONException e) {
			// Only building the JSON can fail here; the request itself reports through
			// loginRequest's listeners.
			e.printStackTrace();
			onLogin.onLogin(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
		}
	}

	/**
	 * 
	 * 0 积累登录设备重置请求
	 * 
	 * @param activity
	 * @param guidStr
	 * @param onLogin
	 */
	public void login(final Activity activity, final String guidStr,
			final NetHandler.OnLogin onLogin) {
		// Same request as the device login but with a caller-supplied identifier and the isRemedy
		// marker, so the final result is built from the platform response with the session added
		// and isRemedy set to "true".
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "30");
			jsonObject.put("deviceid", guidStr);
			jsonObject.put("mobile", getPhoneInfo(activity));
			jsonObject.put("ip", DeviceInfo.getIP());
			jsonObject.put("mac", DeviceInfo.getWlanMac(activity));
			jsonObject.put("package", activity.getPackageName());
			String url = BASE_URL + "/api/v1/QuickLogin.ashx";
			url = GetUrl(url, jsonObject.toString());
			JoyLog.d("login url:" + url);
			loginRequest(activity, url, isRemedy, onLogin);
		} catch (JSONException e) {
			e.printStackTrace();
			onLogin.onLogin(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
		}
	}

	/**
	 * 其他渠道登录请求
	 * 
	 * @param activity
	 * @param url
	 * @param isRemedyFlag
	 * @param onLogin
	 */
	public void loginRequest(final Activity activity, String url,
			final String isRemedyFlag, final NetHandler.OnLogin onLogin) {

		// Any non-null isRemedyFlag marks a reset login; the two login overloads pass null or
		// isRemedy.
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The chain below only logs; success is decided by the second check,
							// and every code other than 1 to 6 logs the same text.
							int code = jsonObject.getInt("code");
							if (code == 1) {
								Log.d("JoySdk", "code=1 游客登录成功");
							} else if (code == 2) {
								Log.d("JoySdk", "code=2 appid不存在");
							} else if (code == 3) {
								Log.d("JoySdk", "code=3 签名错误，检查appkey");
							} else if (code == 4) {
								Log.d("JoySdk", "code=4 消息版本不一致");
							} else if (code == 5) {
								Log.d("JoySdk", "code=5 账号不存在");
							} else if (code == 6) {
								Log.d("JoySdk", "code=6 密码错误");
							} else {
								Log.d("JoySdk", "code=7 其他错误");
							}
							if (jsonObject.getInt("code") == 1) {
								// On code 1 the raw response is saved as bindResult and the token
								// is stored under both token and quickLogin, so the next login()
								// goes through tokenLogin. A reply missing token, accountid or
								// isbind throws JSONException and is reported with joyCode 2,
								// possibly after earlier fields were already assigned.
								PrefsUtil.putString(activity, "bindResult", response);
								mToken = jsonObject.getString("token");
								mUserId = jsonObject.getString("accountid");
								mIsBind = jsonObject.getString("isbind");
								PrefsUtil.putString(activity, "token", mToken);
								PrefsUtil.putString(activity, "quickLogin", mToken);
								PrefsUtil.putString(activity, "accountid", mUserId);
								
								// loginMiddle makes the final listener call on both paths, so
								// success is reported only after the middleware check.
								if (isRemedyFlag != null) {// 说明是积累用户，需要通知服务器（去中间件）
									loginMiddle(response, onLogin);
								} else {// 说明无需上报中间件
									loginMiddle(null, onLogin);
								}
							} else {
								onLogin.onLogin(false, jsonFromResult(2, response).toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onLogin.onLogin(false, jsonFromResult(2, response).toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						JoyLog.d("游客登陆失败，网络连接超时，" + error.toString());
						// Network errors and timeouts after the retry land here with joyCode 2.
						onLogin.onLogin(false, jsonFromResult(2, error.toString()).toString());
					}
				});
		request.setTag("login");
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0f));
		mQueue.add(request);
	}

	/**
	 * 三方渠道登录请求
	 * 
	 * @param onLogin
	 *            登录结果回调
	 * @param type
	 *            第三方账号类型
	 * @param other
	 *            第三方账号信息
	 */
	public void loginThird(final Activity activity, int type,
			String other, final NetHandler.OnLogin onLogin) {
		// Same endpoint and method as bind, told apart by action "1" and an empty platformid here
		// versus action "2" and the current account id there.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "29");
			jsonObject.put("type", type + "");
			jsonObject.put("code", "1");
			jsonObject.put("other", other);
			jsonObject.put("action", "1");
			jsonObject.put("platformid", "");
			jsonObject.put("mobile", getPhoneInfo(activity));
			jsonObject.put("ip", DeviceInfo.getIP());
			jsonObject.put("mac", DeviceInfo.getWlanMac(activity));
			jsonObject.put("package", activity.getPackageName());
			// The log copy drops other, and the URL is logged without its query, so the
			// third-party account data stays out of the log.
			JSONObject paramLog = new JSONObject(jsonObject.toString());
			paramLog.remove("other");
			JoyLog.d("请求参数：" + paramLog.toString());

			String url = BASE_URL + "/api/v1/ThirdVerify.ashx";
			url = GetUrl(url, jsonObject.toString());
			JoyLog.d("URL:" + withoutQuery(url));
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									Log.d("JoySdk", "code=1 第三方账号登录成功");
								} else if (code == 2) {
									Log.d("JoySdk", "code=2 appid不存在");
								} else if (code == 3) {
									Log.d("JoySdk", "code=3 签名错误");
								} else if (code == 4) {
									Log.d("JoySdk", "code=4 消息版本不匹配");
								} else if (code == 5) {
									Log.d("JoySdk", "code=5 code码无效");
								} else if (code == 6) {
									Log.d("JoySdk", "code=6 获取第三方账号信息失败");
								} else if (code == 7) {
									Log.d("JoySdk", "code=7 注册系统账号失败");
								} else if (code == 8) {
									Log.d("JoySdk", "code=8 绑定的用户id不存在");
								} else if (code == 9) {
									Log.d("JoySdk", "code=9 第三方账号已绑定其他星河账号");
								} else if (code == 10) {
									Log.d("JoySdk", "code=10 已经绑定，不需要重新绑定");
								} else {
									Log.d("JoySdk", "code=11 其他错误");
								}
								// Unlike loginRequest, success here does not write quickLogin, and
								// isbind is not read; the bind flag is set to "1" directly.
								if (jsonObject.getInt("code") == 1) {
									PrefsUtil.putString(activity, "bindResult", response);
									mToken = jsonObject.getString("token");
									mUserId = jsonObject.getString("accountid");
									mIsBind = "1";
									PrefsUtil.putString(activity, "token", mToken);
									PrefsUtil.putString(activity, "accountid",
											mUserId);
									loginMiddle(null, onLogin);
								} else {
									onLogin.onLogin(false, jsonFromResult(2, response).toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onLogin.onLogin(false, jsonFromResult(2, response).toString());
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							onLogin.onLogin(false, jsonFromResult(2, error.toString()).toString());
						}
					});
			request.setTag("login");
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {
			// When building the body fails the error is only printed and the listener is not
			// called.
			e.printStackTrace();
		}
	}

	/**
	 * 本地token登录请求
	 * 
	 * @param onLogin
	 */
	public void tokenLogin(final Activity activity, String token,
			final NetHandler.OnLogin onLogin) {
		// The token is sent as given; on code 1 the stored state is refreshed from the reply,
		// including the token it returns, and the middleware check follows.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "31");
			jsonObject.put("token", token);
			jsonObject.put("mobile", getPhoneInfo(activity));
			// 日志中不输出token
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove("token");
			JoyLog.d("请求参数：" + logObject.toString());

			String url = BASE_URL + "/api/v1/VerifyToken.ashx";
			url = GetUrl(url, jsonObject.toString());
			JoyLog.d("URL:" + withoutQuery(url));
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									PrefsUtil.putString(activity, "bindResult", response);
									mToken = jsonObject.getString("token");
									mUserId = jsonObject.getString("accountid");
									mIsBind = jsonObject.getString("isbind");
									PrefsUtil.putString(activity, "token", mToken);
									PrefsUtil.putString(activity, "accountid",
											mUserId);
									loginMiddle(null, onLogin);

								}else if(code == 5){
									PrefsUtil.putString(activity, "quickLogin","");
									onLogin.onLogin(false, jsonFromResult(2, response).toString());
								} else {
									onLogin.onLogin(false, jsonFromResult(2, response).toString());
								}
							} catch (JSONException e) {
								// Parse failures report the exception text rather than the reply.
								e.printStackTrace();
								if (onLogin != null) {
									onLogin.onLogin(
											false,jsonFromResult(2, e.toString()).toString());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							onLogin.onLogin(false, jsonFromResult(2, error.toString()).toString());
						}
					});
			request.setTag("login");
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {
			onLogin.onLogin(false, jsonFromResult(2, e.toString()).toString());
			e.printStackTrace();
		}
	}

	/**
	 * 第三方绑定
	 * 
	 * @param activity
	 * @param accountType
	 * @param openid
	 * @param onBind
	 */

	public void bind(final Activity activity, final int accountType, String openid, final NetHandler.OnBind onBind) {
		// Sends mUserId as platformid to name the account being bound to, so it relies on an
		// earlier login; without one it sends the empty string.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "29");
			jsonObject.put("type", accountType + "");
			jsonObject.put("code", "1");
			jsonObject.put("other", openid);
			jsonObject.put("action", "2");
			jsonObject.put("platformid", mUserId);
			jsonObject.put("mobile", getPhoneInfo(activity));
			jsonObject.put("ip", DeviceInfo.getIP());
			jsonObject.put("mac", DeviceInfo.getWlanMac(activity));
			jsonObject.put("package", activity.getPackageName());
			String url = BASE_URL + "/api/v1/ThirdVerify.ashx";
			url = GetUrl(url, jsonObject.toString());
			JoyLog.d("bind(Activity activity, final int accountType, String openid) :" + withoutQuery(url));
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									JoyLog.d("code=1 第三方账号绑定成功");
								} else if (code == 2) {
									JoyLog.d("code=2 appid不存在");
								} else if (code == 3) {
									Log.d("JoySdk", "code=3 签名错误");
								} else if (code == 4) {
									Log.d("JoySdk", "code=4 消息版本不匹配");
								} else if (code == 5) {
									Log.d("JoySdk", "code=5 code码无效");
								} else if (code == 6) {
									Log.d("JoySdk", "code=6 获取第三方账号信息失败");
								} else if (code == 7) {
									Log.d("JoySdk", "code=7 注册系统账号失败");
								} else if (code == 8) {
									Log.d("JoySdk", "code=8 绑定的用户id不存在");
								} else if (code == 9) {
									Log.d("JoySdk", "code=9 第三方账号已绑定其他星河账号");
								} else if (code == 10) {
									Log.d("JoySdk", "code=10 已经绑定，不需要重新绑定");
								} else {
									Log.d("JoySdk", "code=11 其他错误");
								}
								// Success replaces token and account id from the reply, empties
								// mSession and sets the bind flag, but does not call loginMiddle,
								// so getSession returns empty until the next login.
								if (jsonObject.getInt("code") == 1) {
									mToken = jsonObject.getString("token");
									mUserId = jsonObject.getString("accountid");
									mSession = "";
									mIsBind = "1";
									PrefsUtil.putString(activity, "token", mToken);
									PrefsUtil.putString(activity, "accountid",
											mUserId);
									if (onBind != null) {
										// Success wraps the reply with joyCode 1 and every failure
										// path uses joyCode 2; each call checks onBind for null.
										onBind.onBind(true, jsonFromResult(1, response).toString());
									}
								} else {
									if (onBind != null) {
										onBind.onBind(false, jsonFromResult(2, response).toString());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (onBind != null) {
									onBind.onBind(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (onBind != null) {
								onBind.onBind(false, jsonFromResult(2, error.toString()).toString());
							}
						}
					});
			request.setTag("bind");
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
			if (onBind != null) {
				onBind.onBind(false, jsonFromResult(2, e.getLocalizedMessage()).toString());
			}
		}
	}

	// google--正常getGooglePayOrder流程

	/**
	 * 请求谷歌订单
	 * 
	 * @param activity
	 * @param sku
	 *            商品id
	 * @param price
	 *            价格
	 * @param area
	 *            货币代码
	 * @param cpInfo
	 *            扩展参数cpinfo
	 * @param onRequestGooglePayOrder
	 */
	public void requestGooglePayOrder(Activity activity, String sku,
			String price, String area, String cpInfo,
			final OnRequestGooglePayOrder onRequestGooglePayOrder) {
		// Sends mToken from a finished login, and the code 4 and 5 branches log a missing or
		// expired token. cpInfo is encoded by CodecUtil and sent as self.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "46");
			jsonObject.put("token", mToken);
			jsonObject.put("productid", sku);
			jsonObject.put("self", com.android.helper.CodecUtil.encode(cpInfo));
			jsonObject.put("mobile", getPhoneInfo(activity));
			jsonObject.put("ip", DeviceInfo.getIP());
			jsonObject.put("money", price);
			jsonObject.put("currency", area);
			jsonObject.put("mac", DeviceInfo.getWlanMac(activity));
			jsonObject.put("package", activity.getPackageName());

			String url = BASE_URL + "/api/v1/GoogleCreateOrder.ashx";
			url = GetUrl(url, jsonObject.toString());
			Log.d("JoySdk", "getGooglePayOrder url:" + withoutQuery(url));
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The listener receives the raw reply first, whatever its code, while
							// the chain below only logs; if parsing fails, the catch passes the
							// same text to it a second time.
							JoyLog.d(response);
							onRequestGooglePayOrder.onRequestGooglePayOrder(response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									Log.d("JoySdk", "code=1 google账号下单成功");
								} else if (code == 2) {
									Log.d("JoySdk", "code=2 appid不存在");
								} else if (code == 3) {
									Log.d("JoySdk", "code=3 签名错误，检查appid");
								} else if (code == 4) {
									Log.d("JoySdk",
											"code=4 Token不存在，请登录后再请求google订单");
								} else if (code == 5) {
									Log.d("JoySdk", "code=5 Token过期，请重新登录");
								} else if (code == 6) {
									Log.d("JoySdk", "code=6 order生成失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onRequestGooglePayOrder.onRequestGooglePayOrder(response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On network failure the listener gets only the error's localized
							// message, not JSON, and that message can be null.
							JoyLog.d("google请求订单失败，网络连接不可用，原因:"
									+ error.toString());
							onRequestGooglePayOrder.onRequestGooglePayOrder(error
									.getLocalizedMessage());
						}
					});
			request.setTag("order");
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {
			// Body building errors are only printed and the listener is not called.
			e.printStackTrace();
		}
	}

	/**
	 * 提交服务器验证谷歌订单
	 * 
	 * @param activity
	 * @param transInfo
	 *            验证信息类
	 * @param onVerifyGooglePay
	 *            回调订单验证结果
	 */
	public void verifyGooglePay(final Activity activity, final TransInf transInfo,
			final OnVerifyGooglePay onVerifyGooglePay) {
		// Fields come straight from the TransInf the caller supplies; money is sent from
		// priceAmountMicros unchanged.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "47");
			jsonObject.put("token", mToken);
			jsonObject.put("order", transInfo.order); // 交易单号
			jsonObject.put("productid", transInfo.sku); // 商品id
			jsonObject.put("money", transInfo.priceAmountMicros); // 价格
			jsonObject.put("currency", transInfo.priceCurrencyCode);// 货币
			jsonObject.put("datasignature", transInfo.googleSignature);// 支付结果签名
			jsonObject.put("purchasedata", transInfo.googlePurchaseData);// 支付结果内容
			jsonObject.put("mobile", getPhoneInfo(activity));
			jsonObject.put("ip", DeviceInfo.getIP());
			jsonObject.put("mac", DeviceInfo.getWlanMac(activity));
			jsonObject.put("package", activity.getPackageName());

			String url = BASE_URL + "/api/v1/GoogleVerifyReceipt.ashx";
			url = GetUrl(url, jsonObject.toString());
			JoyLog.d("verifyGooglePay url:" + withoutQuery(url));
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JoyLog.d(response);
							// Same delivery as requestGooglePayOrder: raw reply first, again from
							// the catch on a parse failure; no stored record is touched here.
							onVerifyGooglePay.onVerifyGooglePay(response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									JoyLog.d("code=1 验证谷歌订单成功");
								} else if (code == 2) {
									Log.d("JoySdk", "code=2 appid不存在");
								} else if (code == 3) {
									Log.d("JoySdk", "code=3 签名错误");
								} else if (code == 4) {
									Log.d("JoySdk",
											"code=4 Token不存在，请登录后再请求谷歌订单");
								} else if (code == 5) {
									Log.d("JoySdk", "code=5 Token过期，请重新登录");
								} else if (code == 6) {
									Log.d("JoySdk", "code=6 订单号不存在");
								} else if (code == 9) {
									Log.d("JoySdk", "code=9 订单号重复");
								} else if (code == 10) {
									Log.d("JoySdk", "code=10 商品不存在或价格不匹配");
								} else {
									Log.d("JoySdk", "code=99 其他错误");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onVerifyGooglePay.onVerifyGooglePay(response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							JoyLog.d("验证谷歌订单失败，网络连接不可用，原因："
									+ error.toString());
							onVerifyGooglePay.onVerifyGooglePay(error
									.getLocalizedMessage());
						}
					});
			request.setTag("order");
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交服务器验证谷歌漏单
	 * 
	 * @param activity
	 */
	public void verifyLeakGooglePay(final Activity activity) {
		// Retries stored purchases against the same verify endpoint; it needs initialize for
		// mDbHelper and a login, because records are matched against mUserId and mToken is sent.
		try {
			List<TransInf> leaks = mDbHelper.select();
			System.out.println("leaks:" + leaks);
			// An empty store sends nothing.
			if (leaks.size() == 0) {
				return;
			}
			for (final TransInf leak : leaks) {
				System.out.println("mUserId:" + mUserId + "  accountid:"
						+ leak.accountid);
				// A record is sent if it belongs to the logged-in account or has no account
				// stored; records of other accounts are skipped and stay stored. Before any login
				// mUserId is empty, so only records with an empty or null account id match.
				if (mUserId.equals(leak.accountid)
						|| "".equals(leak.accountid)
						|| leak.accountid == null) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("version", APP_VER);
					jsonObject.put("method", "47");
					jsonObject.put("token", mToken);
					jsonObject.put("order", leak.order); // 订单号
					jsonObject.put("productid", leak.sku); // 产品id
					jsonObject.put("money", leak.priceAmountMicros); // 价格
					jsonObject.put("currency", leak.priceCurrencyCode);// 货币
					// Unlike verifyGooglePay, this request also sends the stored Google order id
					// as channelorderid.
					jsonObject.put("channelorderid", leak.googleOrder);// Google订单号
					jsonObject.put("datasignature", leak.googleSignature);// 支付结果签名
					jsonObject.put("purchasedata", leak.googlePurchaseData);// 支付结果内容
					jsonObject.put("mobile", getPhoneInfo(activity));// 手机信息
					jsonObject.put("ip", DeviceInfo.getIP());// IP
					jsonObject.put("mac", DeviceInfo.getWlanMac(activity));// 联网地址
					jsonObject.put("package", activity.getPackageName());
					String url = BASE_URL + "/api/v1/GoogleVerifyReceipt.ashx";
					url = GetUrl(url, jsonObject.toString());
					Log.d("TAG", "verifyLeakGooglePay url:" + withoutQuery(url));
					StringRequest request = new StringRequest(
							Request.Method.GET, url, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									JoyLog.d("googlePay verifyLeak:" + response);
									try {
										JSONObject jsonObject = new JSONObject(
												response);
										int code = jsonObject.getInt("code");
										if (code == 1) {
											Log.d("JoySdk", "code=1 验证谷歌漏单成功");
										} else if (code == 2) {
											Log.d("JoySdk", "code=2 appid不存在");
										} else if (code == 3) {
											Log.d("JoySdk", "code=3 签名错误");
										} else if (code == 4) {
											Log.d("JoySdk",
													"code=4 Token不存在，请登录后再请求谷歌订单");
										} else if (code == 5) {
											Log.d("JoySdk",
													"code=5 Token过期，请重新登录");
										} else if (code == 6) {
											Log.d("JoySdk", "code=6 订单号不存在");
										} else if (code == 9) {
											Log.d("JoySdk", "code=9 订单号重复");
										} else if (code == 10) {
											Log.d("JoySdk",
													"code=10 商品不存在或价格不匹配");
										} else {
											Log.d("JoySdk", "code=99 其他错误");
										}
										// A record is deleted on code 1, and on any parsed reply
										// when its purchase data or signature is empty, so such a
										// record is not retried; a network error or unparsable
										// reply keeps it for the next call.
										if (code == 1
												|| "".equals(leak.googlePurchaseData)
												||"".equals(leak.googleSignature)) {
											mDbHelper.remove(leak);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									JoyLog.d("验证谷歌漏单失败，网络连接不可用，原因："
											+ error.toString());
								}
							});
					// Each request is tagged with its own order id rather than a shared tag.
					request.setTag(leak.order);
					request.setRetryPolicy(new DefaultRetryPolicy(
							30000, 1, 1.0f));
					mQueue.add(request);
				} else {
					continue;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 手机信息
	public String getPhoneInfo(Activity activity) {
		// Builds one key:value;key:value string from the package version, screen size in pixels,
		// build and system fields, the device identifier and a fixed SDK version label.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		StringBuilder sb = new StringBuilder();
		// If the package lookup throws, the builder keeps only what was appended before it, so the
		// result can be just "packagename:" plus the package name.
		try {
			sb.append("packagename:" + activity.getPackageName())// 包名
					.append(";versionCode:"
							+ activity
									.getPackageManager()
									.getPackageInfo(activity.getPackageName(),
											0).versionCode)
					// 版本号
					.append(";versionName:"
							+ activity
									.getPackageManager()
									.getPackageInfo(activity.getPackageName(),
											0).versionName)
					// 版本名
					.append(";widthPixels:" + dm.widthPixels)// 分辨率宽
					.append(";heightPixels:" + dm.heightPixels)// 分辨率长

					.append(";brand:" + android.os.Build.BRAND)
					// 手机品牌
					.append(";device:" + getDeviceId(activity))// 设备标识
					.append(";time:" + android.os.Build.TIME)
					// 编译时间
					.append(";version.release:"
							+ android.os.Build.VERSION.RELEASE)// Android系统版本号
					.append(";version.sdk:" + android.os.Build.VERSION.SDK)// Android系统版本号
					.append(";version.sdk_int:"
							+ android.os.Build.VERSION.SDK_INT)// Android系统版本号
					.append(";haiwai_sdk_version:V0.6.7");

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String info = sb.toString();
		// 长度不能超过300
		if (info.length() > 300) {
			info = info.substring(0, 299);
		}
		return info;
	}

	/**
	 * 组装直接访问的url
	 * 
	 * @param strUrl
	 *            平台服务器地址
	 * @param body
	 *            请求消息体
	 * @return
	 */
	public String GetUrl(String strUrl, String body) {
		// Produces base?appid=A&data=E&sign=S, where E is the encoded body and S is CodecUtil.sign
		// over appKey + appId + E, so the server checks the signature against the encoded form,
		// not the raw JSON. If encoding or signing throws, url stays empty and the empty string is
		// returned.
		String url = "";
		try {
			url += strUrl + "?" + "appid=" + mAppId + "&data="
					+ HttpTask.getURLEncode(body) + "&sign="
					+ com.android.helper.CodecUtil.sign(mAppKey + mAppId + HttpTask.getURLEncode(body));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	// 日志中只输出请求地址，不输出参数
	private static String withoutQuery(String url) {
		// Keeps everything before the first question mark:
		// "base/api/v1/Logout.ashx?appid=A&data=E" becomes "base/api/v1/Logout.ashx"; a URL
		// without one is returned unchanged and null stays null.
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}



	public String getDeviceId(Context context) {
		// Tries sources in a fixed order and keeps the first usable one: telephony id, Android ID,
		// WLAN MAC, Bluetooth MAC, then DeviceID. Null, empty and the text "null" in any letter
		// case all count as missing.
		String deviceId = "";
		try {
			// Any exception from the telephony call, such as a missing permission, is swallowed;
			// the finally block still runs the fallbacks and the method returns what it leaves.
			deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		} catch (Exception e) {
			// 取不到时依次使用备用标识
		} finally {
			if (deviceId == null || "".equals(deviceId)
					|| "null".equalsIgnoreCase(deviceId)) {
				deviceId = DeviceInfo.getAndroidID(context);
			}
			if (deviceId == null || "".equals(deviceId)
					|| "null".equalsIgnoreCase(deviceId)) {
				deviceId = DeviceInfo.getWlanMac(context);
			}
			if (deviceId == null || "".equals(deviceId)
					|| "null".equalsIgnoreCase(deviceId)) {
				deviceId = DeviceInfo.getBluetoothMac(context);
			}
			if (deviceId == null || "".equals(deviceId)
					|| "null".equalsIgnoreCase(deviceId)) {
				deviceId = DeviceID.getDeviceID(context);
			}
		}
		return deviceId;
	}

	/**
	 * 账号注销操作
	 * 
	 * @param token
	 *            令牌
	 * @param type
	 * @param onLogout
	 */
	public void loginOut(String token, int type, final OnLogout onLogout) {
		// Uses the activity saved by initialize for the package name and the preferences.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", APP_VER);
			jsonObject.put("method", "8");
			jsonObject.put("token", token);
			jsonObject.put("package", activity.getPackageName());
			String url = BASE_URL + "/api/v1/Logout.ashx";
			String requestUrl = GetUrl(url, jsonObject.toString());
			// 日志中不输出token
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove("token");
			Log.d("JoySdk", "loginOut(String token):" + logObject);

			StringRequest request = new StringRequest(Request.Method.GET,
					requestUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JoyLog.d(response);
							// The listener gets the raw reply for every code before parsing; only
							// on code 1 are the token, accountid and quickLogin preferences
							// cleared, while the in-memory token, user id and session keep their
							// values.
							onLogout.onLogout(response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.getInt("code") == 1) {
									JoyLog.d("账号注销成功");
									PrefsUtil.putString(activity, "token", "");
									PrefsUtil.putString(activity, "accountid", "");
									PrefsUtil.putString(activity, "quickLogin", "");
								} else {
									JoyLog.d("" + jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							JoyLog.d(error.toString());
							// Network errors are wrapped with joyCode 2, so the listener gets JSON
							// here but the raw text on a server reply.
							onLogout.onLogout(jsonFromResult(2, error.toString()).toString());
						}
					});
			request.setTag("logout");
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 把平台登录信息传给中间件做登录验证
	final void loginMiddle(final String data, final NetHandler.OnLogin onLogin) {
		// Parameters go through a HashMap, so their order in the URL is not fixed; the signature
		// does not depend on it, being computed from fixed fields.
		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", CHANNEL_NAME);
		params.put("appid", mAppId);
		params.put("gameid", mGameId);
		params.put("uid", mUserId);
		params.put("sessionid", "");
		// The signature covers channel, app id, game id and game key only; uid is sent but not
		// signed.
		String sign = com.android.helper.CodecUtil.sign(CHANNEL_NAME + mAppId + mGameId
				+ mGamekey);
		params.put("sign", sign);

		StringBuilder reqUrl = new StringBuilder(mLoginUrl);
		reqUrl.append("?");
		for (Map.Entry<String, String> e : params.entrySet()) {
			String key = e.getKey();
			String val = e.getValue();
			reqUrl.append(key).append("=").append(HttpTask.getURLEncode(val)).append("&");
		}
		// Drops the trailing ampersand left by the loop: "url?channel=haiwai&appid=A&" becomes
		// "url?channel=haiwai&appid=A".
		reqUrl.delete(reqUrl.length() - 1, reqUrl.length());
		JoyLog.d("req:" + reqUrl.toString());
		
		StringRequest request = new StringRequest(Request.Method.GET,
				reqUrl.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JoyLog.d("rsp: " + response);
						try {
							JSONObject jsb = new JSONObject(response);
							// org.json getString turns a numeric code into text, so both 1 and "1"
							// pass.
							if (jsb.getString("code").equals("1")) {
								// 中间件登录验证成功返回，保存session
								JoyLog.d("去中间件做登录验证成功");
								// logintime and sign must be present in the middleware reply; if
								// either is missing the catch reports failure with joyCode 3.
								JSONObject sessionData = new JSONObject();
								sessionData.put("channel", CHANNEL_NAME);
								sessionData.put("appid", mAppId);
								sessionData.put("platformid", mUserId);
								sessionData.put("name", "");
								sessionData.put("avatar", "");
								sessionData.put("sex", "");
								sessionData.put("area", "");
								sessionData.put("nick", "");
								sessionData.put("logintime", jsb.getString("logintime"));
								sessionData.put("cpinfo", "");
								sessionData.put("sign", jsb.getString("sign"));
								
								// The encoded session is kept in mSession for getSession on both
								// branches below.
								String session = com.android.helper.CodecUtil.encode(sessionData.toString());
								mSession = session; // 保存session值
								
								// With data from a reset login, the platform reply is returned
								// with the session and isRemedy "true"; otherwise the middleware
								// reply is returned with an empty session and isRemedy "false",
								// and the session is read through getSession. Non-JSON data throws
								// and ends in the catch.
								if(data!=null){
									JSONObject resultData = new JSONObject(data);
									resultData.put("session", session);
                                    resultData.put(isRemedy, "true");
									onLogin.onLogin(true, jsonFromResult(1, resultData.toString()).toString());
								}else{
									JSONObject resultData = new JSONObject(response);
									resultData.put("session", "");
                                    resultData.put(isRemedy, "false");
									onLogin.onLogin(true, jsonFromResult(1, resultData.toString()).toString());
								}
							} else {
								// 验证失败
								JoyLog.d("去中间件做登录验证失败");
								// Middleware failures use joyCode 3, which sets them apart from
								// the platform's joyCode 2.
								onLogin.onLogin(false, jsonFromResult(3,response).toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
							onLogin.onLogin(false, jsonFromResult(3,e.getLocalizedMessage()).toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						JoyLog.d("去中间件做登录验证失败，网络连接不可用，原因： " + error.getMessage());
						// Network failures pass the plain localized message, not wrapped JSON.
						onLogin.onLogin(false, error.getLocalizedMessage());
					}
				});
		// Left untagged, unlike the platform requests.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		mQueue.add(request);
	}

	// 去中间件下单
	public void requestMiddleOrder(String sku, String price, String cpInfo,
			final OnRequestMiddleOrder onRequestMiddleOrder) {
		try {
			// Each of sku, price and cpInfo must be non-empty; the first empty or null one is
			// reported and nothing is sent. Testing "".equals first keeps a null value from
			// throwing.
			if ("".equals(sku) || sku == null) {
				onRequestMiddleOrder.onRequestMiddleOrder(false, "sku is empty");
				return;
			}
			if ("".equals(price) || price == null) {
				onRequestMiddleOrder.onRequestMiddleOrder(false, "price is empty");
				return;
			}
			if ("".equals(cpInfo) || cpInfo == null) {
				onRequestMiddleOrder.onRequestMiddleOrder(false, "cpinfo is empty");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("channel", CHANNEL_NAME);
			params.put("appid", mAppId);
			params.put("gameid", mGameId);
			params.put("platformid", mUserId);
			params.put("productid", sku);
			// The count is fixed at 1 and the same price goes out as both original and charged
			// money.
			params.put("productcount", "1");// 商品数量
			params.put("originalmoney", price); // 商品原价
			params.put("money", price);
			params.put("cpinfo", com.android.helper.CodecUtil.encode(cpInfo));
			// This signature adds the account id and sku to the login signature's fields, placed
			// before the game key.
			params.put("sign", com.android.helper.CodecUtil.sign(CHANNEL_NAME + mAppId + mGameId
					+ mUserId + sku + mGamekey));
			StringBuilder reqUrl = new StringBuilder(mOrderUrl);
			reqUrl.append("?");
			for (Map.Entry<String, String> e : params.entrySet()) {
				String key = e.getKey();
				String val = e.getValue();
				reqUrl.append(key).append("=").append(HttpTask.getURLEncode(val)).append("&");
			}
			reqUrl.delete(reqUrl.length() - 1, reqUrl.length());
			JoyLog.d("req: " + reqUrl.toString());
			StringRequest request = new StringRequest(Request.Method.GET,
					reqUrl.toString(), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JoyLog.d("rsp: " + response);
							// Any HTTP reply counts as success: the raw body is passed on without
							// reading its code, so the caller has to check the result itself.
							onRequestMiddleOrder.onRequestMiddleOrder(true,
									response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							JoyLog.d("去中间件请求订单失败，网络连接不可用，原因: "
									+ error.getMessage());
							onRequestMiddleOrder.onRequestMiddleOrder(false,
									error.getLocalizedMessage());
						}
					});
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
			onRequestMiddleOrder.onRequestMiddleOrder(false, e.getLocalizedMessage());
		}
	}

	// MyCard生成订单
	/**
	 * 
	 * @param activity
	 * @param sku
	 *            产品id
	 * @param price
	 *            价格
	 * @param area
	 *            货币代码
	 * @param cpinfo
	 *            透传参数
	 * @param productName
	 *            产品名称
	 * @param productInfo
	 *            facserviceid
	 * @param onRequestMyCardPayOrder
	 * @param others
	 *            新加字段数组、0，区服，1，支付方式，2，道具编码
	 */
	public void requestMyCardPayOrder(final Activity activity, String sku,
			String price, String area, String cpinfo, String productName,
			String productInfo, OnRequestMyCardPayOrder onRequestMyCardPayOrder,
			String... others) {
		// Falls back to the token preference written by the login and bind paths when the
		// in-memory token is empty.
		if (mToken == null || "".equals(mToken)) {
			mToken = PrefsUtil.getString(activity, "token");
		}
		try {
			JSONObject jsb = new JSONObject();
			jsb.put("version", APP_VER);
			jsb.put("method", "48");
			jsb.put("token", mToken);
			jsb.put("productid", sku);
			jsb.put("money", price);
			jsb.put("currency", area);
			jsb.put("self", com.android.helper.CodecUtil.encode(cpinfo));
			jsb.put("ip", DeviceInfo.getIP());
			jsb.put("mac", DeviceInfo.getWlanMac(activity));
			jsb.put("facserviceid", productInfo);
			jsb.put("tradetype", "1");
			jsb.put("productname", productName);
			jsb.put("package", activity.getPackageName());
			// others is optional; setObj adds serverid, paymenttype and itemcode only for
			// positions that exist and are non-empty, so others = {"s1", ""} adds just
			// serverid=s1.
			if (others != null) {
				setObj(jsb, others, 0, "serverid");
				setObj(jsb, others, 1, "paymenttype");
				setObj(jsb, others, 2, "itemcode");

			}
			String url = BASE_URL + "/api/v1/MyCardCreateOrder.ashx";
			url = GetUrl(url, jsb.toString());
			Log.d("JoySdk", "MyCardCreateOrder url:" + withoutQuery(url));

			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JoyLog.d(response);
							// As with the Google order, the raw reply goes to the listener first
							// and again from the catch if parsing fails.
							onRequestMyCardPayOrder
									.onRequestMyCardPayOrder(response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									JoyLog.d("code=1 mycard账号下单成功");
								} else if (code == 2) {
									JoyLog.d("code=2 appid不存在");
								} else if (code == 3) {
									JoyLog.d("code=3 签名错误，检查appid");
								} else if (code == 4) {
									JoyLog.d("code=4 Token不存在，请登录后再请求mycard订单");
								} else if (code == 5) {
									JoyLog.d("code=5 Token过期，请重新登录");
								} else if (code == 6) {
									JoyLog.d("code=6 order生成失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onRequestMyCardPayOrder
										.onRequestMyCardPayOrder(response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							JoyLog.d("mycard请求订单失败，连接服务器失败，原因：" + error.toString());
							onRequestMyCardPayOrder.onRequestMyCardPayOrder(error
									.getLocalizedMessage());
						}
					});
			request.setTag("order");
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e1) {
			// Build errors are only printed; the listener is not called.
			e1.printStackTrace();
		}

	}

	// 为订单中的可选字段赋值
	public void setObj(JSONObject jsb, String[] others, int index, String name) {
		// The length check comes first so a short array is skipped instead of throwing; null and
		// empty entries are skipped as well.
		if (index < others.length && others[index] != null && !"".equals(others[index])) {
			String str = others[index];
			try {
				jsb.put(name, str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 验证mycard在线订单
	public void verifyMyCardPay(final Activity activity,
			final MyCardInf mycardInfo, final MyCardPay.OnMyCardPay onMyCardPay) {
		// Order, auth code and product id come from preferences, not from mycardInfo, which is
		// used only to delete the stored record after success.
		JoyLog.d("进行智冠支付验证");
		if (mToken == null || "".equals(mToken)) {
			mToken = PrefsUtil.getString(activity, "token");
		}
		// 获取订单交易号和mycard授权码
		String order = PrefsUtil.getString(activity, "order");
		String authCode = PrefsUtil.getString(activity, "mycardauth");
		String productId = PrefsUtil.getString(activity, "productid");

		// If any of the three is empty, no request is sent and the listener gets joyCode 3 with
		// the three values and an error note.
		if (DeviceInfo.isEmpty(order) || DeviceInfo.isEmpty(productId) || DeviceInfo.isEmpty(authCode)) {
			try {
				JSONObject jsb = new JSONObject();
				jsb.put("order", order);
				jsb.put("authcode", authCode);
				jsb.put("productid", productId);
				jsb.put("error", "Above one is empty");
				onMyCardPay.OnMyCardPay(false,jsonFromResult(3, jsb.toString()).toString());
			} catch (JSONException e) {
				e.printStackTrace();
				onMyCardPay.OnMyCardPay(false,jsonFromResult(3, e.getLocalizedMessage()).toString());
			}
			return;
		}

		try {
			JSONObject jsb = new JSONObject();
			jsb.put("version", APP_VER);
			jsb.put("method", "49");
			jsb.put("token", mToken);
			jsb.put("order", order);// 订单编号
			jsb.put("productid", productId);
			jsb.put("ip", DeviceInfo.getIP());
			jsb.put("mac", DeviceInfo.getWlanMac(activity));
			jsb.put("authcode", authCode);
			String url = BASE_URL + "/api/v1/MyCardVerifyReceipt.ashx";
			url = GetUrl(url, jsb.toString());
			JoyLog.d("MyCardVerifyReceipt url:" + withoutQuery(url));
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JoyLog.d(response);
							// 验证mycard订单
							try {
								JSONObject jb = new JSONObject(response);
								if ("1".equals(jb.getString("code"))) {
									// The listener hears of success before the stored record is
									// deleted.
									onMyCardPay.OnMyCardPay(true, jsonFromResult(1, response).toString());
									TransDbHelper.getInstance(activity).removeMyCard(
											mycardInfo);
								} else {
									onMyCardPay.OnMyCardPay(false, jsonFromResult(3, response).toString());
								}
							} catch (JSONException e) {
								// An unparsable reply or a missing code is a failure with joyCode
								// 3, and the record is kept.
								onMyCardPay.OnMyCardPay(false, jsonFromResult(3, response).toString());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							JoyLog.d(error.toString());// Volley error
							onMyCardPay.OnMyCardPay(false, jsonFromResult(3, error.getLocalizedMessage()).toString());
						}
					});
			request.setTag(order);
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {
			onMyCardPay.OnMyCardPay(false, jsonFromResult(3, e.getLocalizedMessage()).toString());
		}
	}
	
	/**
	 * 
	 * 将返回数据转化为json格式;
	 * 
	 * @param joyCode
	 *            返回状态
	 * @param result
	 *            原始数据
	 * @return JSONObject类型数据;
	 */
	final JSONObject jsonFromResult(int joyCode ,String result) {
		// Three outcomes: a JSON-object result gets joyCode added in place, an empty or null
		// result becomes {"joyCode":n}, and any other text is kept under message, so
		// jsonFromResult(2, "timeout") gives {"joyCode":2,"message":"timeout"}. A result that
		// already has joyCode has it overwritten.
		JSONObject jsonObject = null;
		try {
			if (result != null && !"".equals(result)) {
				jsonObject = new JSONObject(result);
				 jsonObject.put("joyCode",  joyCode);
			}else{
				jsonObject = new JSONObject();
				 jsonObject.put("joyCode",  joyCode);
			}
		} catch (JSONException e) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("joyCode", joyCode);
				jsonObject.put("message", result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * 验证mycard单个漏单
	 * 
	 * @param activity
	 * @param mycardInfo
	 */

	public void verifyMyCardPaySingleLeak(final Activity activity,
			final MyCardInf mycardInfo) {
		// Quiet variant for one stored record: it uses the record's own fields, returns at once if
		// any is empty, and deletes the record only on code "1"; every other outcome, including
		// parse and network errors, leaves it stored for another attempt.
		if (mToken == null || "".equals(mToken)) {
			mToken = PrefsUtil.getString(activity, "token");
		}
		// 获取订单交易号和mycard授权码
		final String order = mycardInfo.order;
		String authCode = mycardInfo.mycardauth;
		String productId = mycardInfo.productid;

		if (DeviceInfo.isEmpty(order) || DeviceInfo.isEmpty(productId) || DeviceInfo.isEmpty(authCode)) {
			return;
		}
		try {
			JSONObject jsb = new JSONObject();
			jsb.put("version", APP_VER);
			jsb.put("method", "49");
			jsb.put("token", mToken);
			jsb.put("order", order);// 订单编号
			jsb.put("productid", productId);
			jsb.put("ip", DeviceInfo.getIP());
			jsb.put("mac", DeviceInfo.getWlanMac(activity));
			jsb.put("authcode", authCode);
			String url = BASE_URL + "/api/v1/MyCardVerifyReceipt.ashx";
			url = GetUrl(url, jsb.toString());
			Log.d("TAG", "MyCardVerifyReceipt url:" + withoutQuery(url));
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							JoyLog.d(response);
							// 验证mycard订单
							try {
								JSONObject jb = new JSONObject(response);
								if ("1".equals(jb.getString("code"))) {
									TransDbHelper.getInstance(activity).removeMyCard(
											mycardInfo);
								}
							} catch (JSONException e) {

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							JoyLog.d(error.toString());// Volley error
						}
					});
			// Tagged with the order id, as in verifyMyCardPay.
			request.setTag(order);
			request.setRetryPolicy(new DefaultRetryPolicy(
					30000, 1, 1.0f));
			mQueue.add(request);
		} catch (JSONException e) {

		}
	}

	// *******请求mycard订单结果
	public interface OnRequestMyCardPayOrder {
		/**
		 * Receives the raw server reply, possibly twice when it does not parse, or the error
		 * message on network failure.
		 */
		void onRequestMyCardPayOrder(String msg);
	}

	// --------请求google订单结果
	public interface OnRequestGooglePayOrder {
		/**
		 * Same contract as the card-order listener: raw reply, possibly twice on a parse failure,
		 * or the error message.
		 */
		void onRequestGooglePayOrder(String msg);
	}

	/**
	 * 验证google订单回调
	 */
	public interface OnVerifyGooglePay {
		/**
		 * Gets the raw reply, possibly twice on a parse failure, or the error message; the result
		 * code has to be read by the caller.
		 */
		void onVerifyGooglePay(String msg);
	}

	/**
	 * 初始化回调
	 * 
	 */
	public interface OnInit {

		/**
		 * @param flag
		 *            是否初始化成功
		 * @param msg
		 *            初始化结果
		 */
		public void onInit(boolean flag, String msg);
	}

	/**
	 * 登录回调
	 * 
	 */
	public interface OnLogin {

		/**
		 * @param flag
		 *            是否登录成功
		 * @param msg
		 *            登录结果
		 */
		public void onLogin(boolean flag, String msg);
	}

	/**
	 * 登出回调
	 * 
	 */
	public interface OnLogout {

		/**
		 * @param msg
		 */
		public void onLogout(String msg);
	}

	/**
	 * flag true means an HTTP reply arrived, not that the order was accepted; false comes from the
	 * input checks, network errors or exceptions.
	 */
	public interface OnRequestMiddleOrder {
		void onRequestMiddleOrder(boolean flag, String msg);

	}

	/**
	 * flag is true only for code 1, with msg carrying joyCode 1; false messages carry joyCode 2.
	 */
	public interface OnBind {
		public void onBind(boolean flag, String msg);
	}

}

/*
 * Acts as the single entry point a game calls for login, account binding, payment, sharing and
 * friend queries. Each call goes to a Facebook, Google, Twitter, MyCard or platform-server helper,
 * and every asynchronous result comes back through the one JoySdkListener given to init. init must
 * run first: it stores the listener and activity and builds every helper, and the other methods
 * use those fields. Login and bind results pass through doLoginResponse, which adds session data
 * from NetHandler, and Google Pay results pass through doGooglePayResponse. The host activity must
 * forward its lifecycle and onActivityResult calls so the helpers can finish their flows.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.util.JoyLog;
import com.crash.CrashHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoySdk {
	/**
	 * Created lazily by getInstance, which is synchronized so that two threads cannot each create
	 * an instance.
	 */
	private static JoySdk mJoySdk = null;
	private MyCardPay mMyCardPay;
	/**
	 * Receives every login, pay, share and friend result. It is null until init runs, so init must
	 * come before any other call that reports back.
	 */
	JoySdkListener mListener;
	
	/**
	 * Activity saved by init. pay, querySkus, the shares and onActivityResult use it instead of an
	 * activity from the caller.
	 */
	private Activity	mActivity;

	public Facebook mFacebook;
	private GooglePay mGooglePay;

	private TwitterApp mTwitter;
	
	public GoogleAuthApp mGoogleAuthAPP;
	private JoyTokenLoginDialog mJoyTokenLoginDialog;
	
	public synchronized static JoySdk getInstance() {
	    if(mJoySdk == null)
	        mJoySdk = new JoySdk();
	    
	    return mJoySdk;
	}

	/** 
	 * sdk初始化
	 */
	public void init(Activity activity,JoySdkListener listener){
		
		// The listener is stored before NetHandler starts, because the NetHandler init callback
		// reports through it.
		this.mListener = listener;
		
		mActivity = activity;
		
		JoyLog.init(activity);
		JoyLog.log("初始化平台连接系统");
		NetHandler.getInstance().initialize(activity, new NetHandler.OnInit() {
			@Override
			public void onInit(boolean isSuc, String result) {
				// Only the result text is forwarded; isSuc is dropped, so the game must tell
				// success from failure by reading result.
				mListener.onInitFinished(result);
			}
		});
		
		JoyLog.log("初始化Facebook系统");
		mFacebook = new Facebook();
		// The init callback is empty, so the Facebook init result is never reported.
		mFacebook.init(activity, new Facebook.OnInit() {
			
			@Override
			public void onInit(boolean sucess) {
			}
		});
		
		mGooglePay = new GooglePay();
		mGooglePay.init(activity, new GooglePay.GooglePayListener() {
			@Override
			public void onSetupFinished(String msg) {
			}
		});
		JoyLog.log("初始化智冠支付系统");
		mMyCardPay = new MyCardPay();
		mMyCardPay.myCardPayInit(activity);

		JoyLog.log("初始化谷歌账号系统");
		mGoogleAuthAPP = new GoogleAuthApp();
		mGoogleAuthAPP.init(activity);

		JoyLog.log("初始化Twitter账号系统");
		mTwitter = new TwitterApp();
		mTwitter.init(activity);

		CrashHandler.getInstance().init(activity);
		
	}
	
	/**
	 * sdk登陆
	 * type 账号登陆类型，1为joy账号登陆 ，3:帐号为facebook登陆  
	 */
	public void login(Activity activity,int type){
		
		// Each branch sends the provider's answer to doLoginResponse under the same type number. A
		// type with no branch, such as 2 or 5, starts nothing and no callback ever arrives.
		if(type == 1){
			
			NetHandler.getInstance().login(activity,new NetHandler.OnLogin() {
				
				@Override
				public void onLogin(boolean res, String msg) {
					// type can be used inside the callback because it is never reassigned, which
					// makes it effectively final.
					doLoginResponse(res, type, msg);
				}
			});
			
		} else if(type == 3){
			
			mFacebook.login(activity,new Facebook.OnLogin(){
				 @Override
				public void onLogin(boolean sucess, String msg) 
				 {
					doLoginResponse(sucess, 3, msg);
				 }
			});

		} else if(type == 4)	{

			mGoogleAuthAPP.login(activity,new GoogleAuthApp.GoogleAuthAppListener(){

				@Override
				public void onAuthFinished(boolean isSuc, String msg) {
					doLoginResponse(isSuc, 4, msg);
				}
			});
		} else if(type == 7) {
			mGoogleAuthAPP.loginGooglePlus(activity, 7, new GoogleAuthApp.GoogleAuthAppListener() {
				@Override
				public void onAuthFinished(boolean isSuc, String msg) {
					doLoginResponse(isSuc, 7, msg);
				}
			});
		} else if(type == 6) {

			mTwitter.login(activity,new TwitterApp.OnLogin(){

				@Override
				public void onLogin(boolean isSuc, String msg) {
					doLoginResponse(isSuc, 6, msg);
				}
			});
		} else if(type == 10) {
			mGoogleAuthAPP.loginGoogleGames(activity, new GoogleAuthApp.GoogleAuthAppListener(){
				@Override
				public void onAuthFinished(boolean isSuc, String msg) {
					doLoginResponse(isSuc, 10, msg);
				}
			});
		} else if(type == 8){
			// The dialog starts its device-id token logins from its own constructor, so creating
			// it is enough to begin; the field only keeps a reference to it.
			mJoyTokenLoginDialog = new JoyTokenLoginDialog(activity, new NetHandler.OnLogin() {
				@Override
				public void onLogin(boolean isSuc, String msg) {
					doLoginResponse(isSuc, 8, msg);
				}
			});
		}
	}
	
	public void logOut(){
		// Only the Facebook session is closed here. The listener is told unconditionally and gets
		// no result from the logout.
		mFacebook.logout();
		mListener.onLogOutFinished();
	}
	
	/** 
	 * 账号绑定
	 * activity： 上下文 
	 * type：账号登陆类型，3为facebook
	 */
	public void bind(Activity activity,int type){
		// Bind results share the login path, so the game receives them through onLoginFinished
		// with the same type codes. Types other than 3, 4, 6 and 7 do nothing.
		if(type == 3){
			mFacebook.bind(activity,new Facebook.OnBind(){
				 @Override
				public void onBind(boolean sucess, String msg) 
				 {
					doLoginResponse(sucess, 3, msg);
				 }
			});
			
        } else if (type == 4) {
            mGoogleAuthAPP.bind(activity, new GoogleAuthApp.GoogleAuthAppListener(){
                @Override
                public void onAuthFinished(boolean isSuc, String msg) {
                    doLoginResponse(isSuc, 4, msg);
                }
            });
		} else if (type == 6) {
			mTwitter.bind(activity, new TwitterApp.OnBind(){
				@Override
				public void onBind(boolean isSuc, String msg) {
					doLoginResponse(isSuc, 6, msg);
				}
			});
		}else if(type == 7){
			mGoogleAuthAPP.bindGooglePlus(activity,new GoogleAuthApp.GoogleAuthAppListener(){
				@Override
				public void onAuthFinished(boolean isSuc, String msg) {
					doLoginResponse(isSuc, 7, msg);
				}
			});
		}
	}
	
	/** 
	 * sku :	商品code
	 * info:	透传玩家的info信息，如role等
	 * type: 支付方式，234:google pay
	 */
	public void pay(String sku,String info,int type){
		// Only type 234 starts a purchase. The result text is tagged with the sku by
		// doGooglePayResponse before it reaches the game.
		if(type == 234){
			mGooglePay.pay(mActivity,sku,info,new GooglePay.GooglePayListener(){

				@Override
				public void onPayFinished(String msg) {
					doGooglePayResponse(true, sku, msg);
				}

			});
		}
	}
	
	/** 
	 * type: 支付方式，234:google pay
	 */
	public void querySkus(ArrayList<String> skuList,int type){
		// The Play services check comes before the type test, so without Play services code 238 is
		// reported whatever type was passed.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) != ConnectionResult.SUCCESS) {
			mListener.onPayFinished(238,"No Google framework");
		} else if(type == 234){
			mGooglePay.querySkus(mActivity,skuList,new GooglePay.GooglePayListener(){

				@Override
				public void onPayFinished(String msg) {
					mListener.onPayFinished(234, msg);
				}
			});
		}
	}
	/**
	 * 检查未完成的订单
	 */
	public void checkOngoingPurchases(List<String> ongoingOrderIdList) {
		// Without Play services the game gets code 236 with {"msg":"fail"}. Any JSON error while
		// building that reply is swallowed.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) != ConnectionResult.SUCCESS) {
			try {
				JoyLog.log("No Google framework");
				JSONObject res = new JSONObject();
				res.put("msg", "fail");
				mListener.onPayFinished(236, res.toString());
			} catch (Exception e) {
			}
		} else{
			// The callback reports the ids from ongoingOrderIdList that the inventory query did
			// not return. For example, ongoing [A, B, C] with payList [B] gives
			// {"msg":"consume","result":["A","C"]} under code 236. A null payList sends nothing.
			mGooglePay.queryInventoryAsync(ongoingOrderIdList,new QueryInventoryFinishedListener(){

				@Override
				public void onQueryInventoryFinished(List<String> payList) {
					JoyLog.log("queryInventoryAsync:payList=" + payList);
					try {
						JSONObject res = new JSONObject();
						JSONArray array = new JSONArray();

						if (payList != null) {
							res.put("msg", "consume");

							// 不在线结单的订单
							for (String s : ongoingOrderIdList) {
								if (!payList.contains(s)) {
									array.put(s);
								}
							}
							res.putOpt("result", array);

							mListener.onPayFinished(236, res.toString());
						}
					} catch (Exception e) {
						JoyLog.el(e);
					}
				}
			});
		}
	}
	
	/**
	 * 释放资源
	 */
	public void onDestroy(Context context) {
		// Only the Google Pay helper is released here.
		if (mGooglePay != null) mGooglePay.onDestroy();
		
	}
	
	/**
	 * 登录、绑定或者分享之后直接调用
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is offered to every helper, and each one decides by request code whether
		// the result is its own; MyCardPay, for example, acts only on 9999.
		if(mFacebook != null) mFacebook.onActivityResult(requestCode, resultCode, data);
		if(mGooglePay != null) mGooglePay.onActivityResult(requestCode, resultCode, data);		
		if(mTwitter != null) mTwitter.onActivityResult(requestCode, resultCode, data);
		if(mGoogleAuthAPP != null) mGoogleAuthAPP.onActivityResult(mActivity, requestCode, resultCode, data);
		if(mMyCardPay!=null) mMyCardPay.onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		if(mFacebook != null) mFacebook.onResume();
	}

	public void onPause() {
	}

	/**
	 * Google auth follows the activity's start and stop. The null checks let these lifecycle calls
	 * arrive before init without failing.
	 */
	public void onStart() {
		if(mGoogleAuthAPP != null) mGoogleAuthAPP.onStart();
	}

	public void onStop(){
		if(mGoogleAuthAPP != null) mGoogleAuthAPP.onStop();
	}
	
	/**
	 * Parses msg as a JSON object. On success it adds session, userid, channel and isbind from
	 * NetHandler's current state, so {"name":"x"} becomes
	 * {"name":"x","session":…,"userid":…,"channel":…,"isbind":…}. On failure the parsed object is
	 * forwarded unchanged. A null msg is forwarded as null, and text that is not JSON is forwarded
	 * raw by the catch.
	 */
	final void doLoginResponse(boolean success, int type, String msg){
		Log.d("TAG","doLoginResponse:"+msg);
		try {
			if(msg != null){
				JSONObject jsn = new JSONObject(msg);
				if (success) {
					jsn.put("session", NetHandler.getInstance().getSession());
					jsn.put("userid", NetHandler.getInstance().getUserId());
					jsn.put("channel", NetHandler.getInstance().getChannel());
					jsn.put("isbind",  NetHandler.getInstance().getBind());
				}
				mListener.onLoginFinished(type, jsn.toString());
			}else{
				mListener.onLoginFinished(type, msg);
			}
		} catch (JSONException ex) {
			mListener.onLoginFinished(type, msg);
		}
	}
	
	/**
	 * Adds the sku to the JSON result, so {"code":0} for sku s becomes {"code":0,"sku":"s"}. Both
	 * branches report under 234, and a msg that is not JSON is forwarded raw.
	 */
	final void doGooglePayResponse(boolean success, String sku, String msg) {
		try {
			JSONObject jsn = new JSONObject(msg);
			jsn.put("sku", sku);
			if (success) {
				mListener.onPayFinished(234, jsn.toString());
			} else {
				mListener.onPayFinished(234, jsn.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.onPayFinished(234, msg);
		}
	}
	
	/**
	 * 分享图片和照片
	 * @param bitmaps
	 * @param facebookFriendList
	 * @param message
	 */
	public void sharedFbBitmapPhoto(List<Bitmap> bitmaps,List<String> facebookFriendList,List<String> captions,Uri contentUrl,String message) {
		// Share callbacks forward only the share type with an empty message; isSuc is not passed on.
		// The friends are tagged; captions holds one caption per image.
		mFacebook.shareBitmapPhoto(bitmaps, captions, facebookFriendList, contentUrl, message, new Facebook.OnShare() {

			@Override
			public void onShare(boolean isSuc) {
				mListener.onShareFinished(JoySdkListener.SHARE_TYPE_SEND_FACEBOOKPHOTO_FINISHED, "");

			}
		});
	}

	public void sharedFbImageUrlPhoto(List<String> imageUrls,List<String> facebookFriendList,List<String> captions,Uri contentUrl,String message) {
		mFacebook.shareImageUrlPhoto(imageUrls, captions, facebookFriendList, contentUrl, message, new Facebook.OnShare() {

			@Override
			public void onShare(boolean isSuc) {
				mListener.onShareFinished(JoySdkListener.SHARE_TYPE_INVITE_COMPLETE_FACEBOOKFRIENDS, "");

			}
		});
	}

	/**
	 * 分享Fb链接
	 * @param title
	 * @param content
	 * @param imageUrl
	 * @param linkUrl
	 */
	public void sharedFbLink(String title,String content,String imageUrl,
			String linkUrl,List<String> facebookFriendList ) {
		mFacebook.shareLink(linkUrl, title, content, imageUrl, facebookFriendList, new Facebook.OnShare() {

			@Override
			public void onShare(boolean isSuc) {
				mListener.onShareFinished(JoySdkListener.SHARE_TYPE_SEND_FACEBOOKLINK, "");

			}
		});
	}

	/**
	 * 分享图片和照片
	 * @param message
	 * @param imageUrl
	 */
	public void sharedTwitterLink(String message,String imageUrl,String urllink) {
		mTwitter.share(mActivity, imageUrl, message, urllink, new TwitterApp.OnShare(){

			@Override
			public void onShare(boolean isSuc) {
				// The Twitter share passes its outcome to the game as the text "true" or "false".
				mListener.onShareFinished(JoySdkListener.SHARE_TYPE_SEND_TWITTERPHOTO, String.valueOf(isSuc));
			}
		});
	}

	/** 分享谷歌图文
	 * @param message
	 * @param imageUrl
	 * @param linkUrl
	 */
	public void sharedGooglePlusLink(String message,String imageUrl,
	                                 String linkUrl) {
		mGoogleAuthAPP.shareGooglePlusLink(mActivity,message,imageUrl, new GoogleAuthApp.GoogleAuthAppListener() {
			@Override
			public void onAuthFinished(boolean isSuc, String msg) {
				// Google+ shares forward the helper's msg and drop isSuc.
				mListener.onShareFinished(JoySdkListener.SHARE_TYPE_SEND_GOOGLEPLUSPHOTO, msg);
			}

		});

    }

	/** 分享谷歌
	 * @param message
	 * @param imageUrl
	 */
	public void sharedGooglePlusPhoto(String message,String imageUrl) {
		mGoogleAuthAPP.shareGooglePlusPhoto(mActivity, message, imageUrl, new GoogleAuthApp.GoogleAuthAppListener(){

			@Override
			public void onAuthFinished(boolean isSuc, String msg) {
				mListener.onShareFinished(JoySdkListener.SHARE_TYPE_SEND_GOOGLEPLUSPHOTO, msg);
			}
		});
	}

  /**游戏分享
   * @param msg 一句话
   * @param title 标题
   * @param link  游戏在商店中的地址(商店url)
   * @param icon  游戏图标
   */
  public void shareFBGame(String msg,String title,String link,String icon) {
      // A game request has no store link or icon: only the title and message are sent.
      mFacebook.shareGame(mActivity, title, msg, null, null, new Facebook.OnShareGame(){

          @Override
          public void onShareGame(boolean sucess) {
              mListener.onShareFinished(JoySdkListener.SHARE_TYPE_SEND_FACEBOOKGAME, "");
          }
      });
  }

  /** 通过feed对话框分享消息
   * @param picUrl 分享图url
   * @param link  分享内容共同点url
   * @param name  分享消息名
   * @param caption   分享消息名下标注释
     * @param description分享消息描述
   * @param to_id分享目标好友Facebook id
     * @param msg分享内容描述
     */
  public void shareFeed(String picUrl, String link, String name,
          String caption, String description,
          List<String> to_id, String msg) {
      // The feed has no message text, so msg is not sent.
      mFacebook.shareFeed(link, name, caption,
          description, picUrl, to_id, null, new Facebook.OnShare() {

          @Override
          public void onShare(boolean isSuc) {

              mListener.onShareFinished(JoySdkListener.SHARE_TYPE_SEND_FACEBOOKFEED, "");

          }
      });

  }

	/** 通过request对话框邀请好友
	 * @param message 邀请消息
	 * @param object_id 注册的应用object_id
	 */
	public void inviteFriends(String message,String object_id) {
		// The app invite carries the registered app link only; message is not sent.
		mFacebook.inviteFriends(object_id, null, new Facebook.OnInvite() {

				@Override
				public void onInvite(boolean isSuc) {

					mListener.onShareFinished(JoySdkListener.SHARE_TYPE_FB_REQUEST, "");
				}
			});
	}

	/** 获取用户好友信息
	*/
	public void getFriendsMsg() {
		mFacebook.graphRequestNotParameter(new Facebook.OnGraphRequest() {

			@Override
			public void onGraphRequest(String response) {
				JoyLog.alg("XQK getFriendsMsg():response=" + response);

				// A non-empty response is parsed and re-serialized, so only valid JSON reaches the
				// game as data. An empty or unparsable response is reported with status "fail" and
				// empty data.
				if (response.length() > 0) {
					try {
						JSONObject jsn = new JSONObject(response);
										
						mListener.onFriendsFinished(JoySdkListener.FRIEND_TYPE_FRIENDS ,"", jsn.toString());
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mListener.onFriendsFinished(JoySdkListener.FRIEND_TYPE_FRIENDS ,"fail", "");
			}
		});
	}
	
	/** 获取邀请信息
	 */
	public void getInvitFriendsMsg(String request_id) {
		// The response is forwarded without change; request_id is no count, so no limit is sent.
		mFacebook.getInvitFriends(null, new Facebook.OnGraphRequest(){

			@Override
			public void onGraphRequest(String response) {
				// Unlike the other friend queries, this response is not checked or parsed before
				// it is passed on.
				mListener.onFriendsFinished(JoySdkListener.FRIEND_TYPE_INVITE ,"", response);
			}
			
		});
	}
	
	
	
	/** 获取用户信息
	 */
	public void getMyMsg() {
	mFacebook.getMyInfo(new Facebook.OnMyInfoRequest() {
			
		@Override
		public void onMyInfoRequest(String response) {
			JoyLog.alg("XQK getMyMsg():response=" + response);
			// Uses the same parse-or-fail handling as getFriendsMsg, tagged FRIEND_TYPE_ME.
			if (response.length() > 0) {
				try {
					JSONObject jsn = new JSONObject(response);
					mListener.onFriendsFinished(JoySdkListener.FRIEND_TYPE_ME ,"", jsn.toString());
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mListener.onFriendsFinished(JoySdkListener.FRIEND_TYPE_ME ,"fail", "");

		}
		});
	}
	
	/** 获取与游戏相关的好友信息
	 */
	public void getMyAppLacationFriendsMsg(String appId) {
		// appId is no count, so no limit is sent.
		mFacebook.getMyAppFriendsInfo(null, new Facebook.OnMyAppFriendsInfoRequest() {
			
			@Override
			public void onMyAppFriendsInfoRequest(String response) {
				JoyLog.alg("XQK getMyAppLacationFriendsMsg():response=" + response);
				// Uses the same parse-or-fail handling, tagged FRIEND_TYPE_APPFRIEND.
				if (response.length() > 0) {
					try {
						JSONObject jsn = new JSONObject(response);
						mListener.onFriendsFinished(JoySdkListener.FRIEND_TYPE_APPFRIEND ,"", jsn.toString());
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mListener.onFriendsFinished(JoySdkListener.FRIEND_TYPE_APPFRIEND ,"fail", "");

			}
		});
	}

	/**
	 * 获取Facebook开发者 API指定分页信息
	 * 
	 */
	public void nextInfo(Context context) {
		// The paging state lives inside the Facebook helper; this method and previousInfo only ask
		// it to fetch the next or previous page.
		mFacebook.getNextLimitInfo(context);
	}
	
	/**
	 * 获取Facebook开发者 API指定分页信息
	 * 
	 */
	public void previousInfo(Context context) {
		mFacebook.getPreviousLimitInfo(context);

	}
	
	//mycard
	/**
	 * mycard support
	 * @param isTest          - if use myCard test enviroment
	 * @param activity
	 * @param productId       - product id
	 * @param price           - product price
	 * @param currencyCode    - currency code you want to use
	 * @param middleOrderInfo - passed on with the middle order request
	 * @param productName     - product name
	 * @param facServiceId    - MyCard service ID
	 */
	public void myCardPay(Boolean isTest,Activity activity, String productId,
			String price, String currencyCode, String middleOrderInfo,
			String productName, String facServiceId,String... extradata) {
		// Every MyCard outcome, success or failure, is reported under PAY_TYPE_MYCARD. res is not
		// passed on, so the game reads the outcome from msg. extradata goes through to the MyCard
		// pay order request.
		mMyCardPay.getMyCardPayOrder(isTest,activity, productId, price, currencyCode,
				middleOrderInfo, productName, facServiceId,new MyCardPay.OnMyCardPay(){
					@Override
					public void OnMyCardPay(boolean res, String msg) {
						
						mListener.onPayFinished(JoySdkListener.PAY_TYPE_MYCARD, msg);
					}}, extradata);
	}
	
	/**
	 * mycard漏单验证
	 */
	public void myCardPaySingleLeak() {
		
	     // Uses the activity saved by init, not one supplied by the caller.
	     mMyCardPay.myCardPaySingleLeak(mActivity);
		
	}
	
}

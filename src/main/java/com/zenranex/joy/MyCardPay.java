/*
 * Runs a MyCard purchase in three steps. First it gets a middle order from NetHandler, then a
 * MyCard pay order whose auth code launches the MyCard SDK screen. Finally, in onActivityResult,
 * it asks the server to verify a successful payment. The pay order details go into a MyCardInf
 * field, the TransDbHelper database and preferences before the SDK screen opens, and
 * myCardPaySingleLeak later re-verifies the stored orders of the current user. Failures reach the
 * OnMyCardPay callback as JSON that jsonFromResult tags with joyCode 3 for order-request errors
 * and 4 for payment-result errors.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.util.JoyLog;
import com.util.PrefsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPay 
{
	private static MyCardPay sInstance;
	private Context context;
	private Activity mActivity;
	private String mProductId;
	/**
	 * Built for each purchase in getMyCardPayOrder and read again in onActivityResult for
	 * verification, so only one purchase can be tracked at a time.
	 */
	MyCardInf myCardInf;
	/**
	 * Callback of the current purchase; each getMyCardPayOrder call replaces it.
	 */
	private OnMyCardPay mOnPay;
	

	public interface OnMyCardPay{
		public void OnMyCardPay(boolean res,String result);
	}
	
	public void myCardPayInit(Activity activity)
	{
		mActivity=activity;
		sInstance = this;
		context = activity.getApplicationContext();
	}
	
	public String getProductId() {
		return mProductId;
	}
	String mOrder;
	
	public String getOrder() {
		return mOrder;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// A null intent of the MyCard screen (request code 9999) reports joyCode 4 (when a callback
		// is set); results of other screens are not MyCard's.
		if(requestCode == 9999 && (intent == null || "".equals(intent)))
		{
			if (mOnPay != null) {
				mOnPay.OnMyCardPay(false, jsonFromResult(4,"mycard返回为空"));
			}
			return;
		}
		if (requestCode == 9999)
		{
			try 
			{
				// Success needs RESULT_OK together with returnCode "1" and payResult "3". Only
				// then is the server asked to verify, and the verification reports through mOnPay
				// itself. Anything else, including result text that is not JSON, yields joyCode 4.
				JSONObject js = new JSONObject(intent.getStringExtra(Config.PaySDK_Result));
				if(Activity.RESULT_OK == resultCode)
				{
					JoyLog.log("js:"+js.toString());
					String returnCode = js.optString("returnCode");	//交易结果代码 1为成功
					String payResult = js.optString("payResult");	//交易状态代码 3为成功
					JoyLog.log("returnCode:"+returnCode+"      payResult:"+payResult);
					if("1".equals(returnCode) && "3".equals(payResult)){
						NetHandler.getInstance().verifyMyCardPay(mActivity,myCardInf, mOnPay);
					}
					else{
						mOnPay.OnMyCardPay(false, jsonFromResult(4,js.toString()));
					}
				}
				else
				{
					mOnPay.OnMyCardPay(false, jsonFromResult(4,js.toString()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mOnPay.OnMyCardPay(false, jsonFromResult(4,e.getLocalizedMessage()));
			}
			
		} 
	}
	/**
	 * 
	 * @param isTest - if use myCard test enviroment
	 */
	public void myCardPayResult(boolean isTest,String... params) {
		// A new SDK object is made for each launch; from getMyCardPayOrder, params is the single
		// mycardauth value.
		MyCardSDK sdk=new MyCardSDK(mActivity);
		sdk.StartPayActivityForResult(isTest,params);
	}

	/**
	 * 
	 * @param isTest          - if use myCard test enviroment
	 * @param activity
	 * @param productId       - product id
	 * @param price           - product price
	 * @param currencyCode    - currency code you want to use
	 * @param middleOrderInfo - passed on with the middle order request
	 * @param productName     - product name
	 * @param facServiceId    - MyCard service ID
	 */
	public void getMyCardPayOrder(final Boolean isTest,final Activity activity, final String productId,
			final String price, final String currencyCode, final String middleOrderInfo,
			final String productName,final String facServiceId,final OnMyCardPay mOnPay, final String... str) {
		// Stored before any request starts, so onActivityResult can report to the same callback.
		this.mOnPay=mOnPay;
		this.mProductId=productId;
		NetHandler.getInstance().requestMiddleOrder(productId, price, middleOrderInfo, new NetHandler.OnRequestMiddleOrder() {
			@Override
			public void onRequestMiddleOrder(boolean result, String res_msg) {
			    String order = null;
				// A failed middle order is passed on unchanged, without a joyCode.
				if(result){
					try {
						JSONObject json=new JSONObject(res_msg);
						 order=json.getString("order");
						JoyLog.log("mycard中间键请求order结果："+order);
					    mOrder=order;
					} catch (JSONException e) {
						e.printStackTrace();
						mOnPay.OnMyCardPay(false, jsonFromResult(3,e.getLocalizedMessage()));
						return;
					}
					// ext keeps the middle order id. order is set later to the pay order's own id
					// from the server.
					myCardInf=new MyCardInf();
					myCardInf.ext=order;
					myCardInf.productid=productId;
					myCardInf.accountid=NetHandler.getInstance().getUserId();
					NetHandler.getInstance().requestMyCardPayOrder(activity, productId,
							price, currencyCode, order, productName, facServiceId,new NetHandler.OnRequestMyCardPayOrder(){
						@Override
						public void onRequestMyCardPayOrder(String res_msg) {
							JoyLog.log("MyCard请求订单结果："+res_msg);
							try {
								JSONObject json=new JSONObject(res_msg);
								String code = json.getString("code");
								if("1".equals(code)){
									String message=json.getString("message");   
									// This local order shadows the middle order of the outer
									// callback.
									String order=json.getString("order");
									String mycardauth=json.getString("mycardauth");
									String mycardtradeseq=json.getString("mycardtradeseq");
									myCardInf.message=message;
									myCardInf.mycardauth=mycardauth;
									myCardInf.order=order;
									myCardInf.mycardtradeseq=mycardtradeseq;
									// Saved before the SDK screen opens, so an interrupted payment
									// still leaves a record for myCardPaySingleLeak to verify.
									TransDbHelper.getInstance(activity).insert(myCardInf);
									
//									保存
									PrefsUtil.putString(activity, "order", order);
									PrefsUtil.putString(activity, "mycardauth", mycardauth);
									PrefsUtil.putString(activity, "mycardtradeseq", mycardtradeseq);
									PrefsUtil.putString(activity, "productid", productId);
									myCardPayResult(isTest,mycardauth);
									} else {
									// A code other than "1" ends the flow with joyCode 3 and the
									// raw server text merged into the result; a missing field does
									// the same through the catch.
									mOnPay.OnMyCardPay(false, jsonFromResult(3,res_msg));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mOnPay.OnMyCardPay(false, jsonFromResult(3,res_msg));
							}
							
						}
					},str);
				}
				else{
					mOnPay.OnMyCardPay(result, res_msg);
				}
			}
		});
		
	}

	/**
	 * Adds joyCode to msg. For example, (4, "{\"a\":1}") gives {"a":1,"joyCode":4}. A null or
	 * empty msg gives {"joyCode":4}, and msg that is not JSON gives {"joyCode":4,"message":msg}.
	 */
	final String jsonFromResult(int joyCode,String msg) {
		String result = "";
		try {
			if(msg == null || "".equals(msg)){
				JSONObject json = new JSONObject();
				json.put("joyCode", joyCode);
				result = json.toString();
			}else{
				JSONObject json = new JSONObject(msg);
				json.put("joyCode", joyCode);
				result = json.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				JSONObject json = new JSONObject();
				json.put("joyCode", joyCode);
				json.put("message", msg);
				result = json.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}
	
	//mycard漏单验证
	public  void myCardPaySingleLeak(Activity activity) {
		
		
		//从数据库中获取mycard订单数据
		TransDbHelper helper = TransDbHelper.getInstance(activity);
		// A null or empty list does nothing. Otherwise each stored order is verified only when the
		// logged-in user id matches its accountid, and the other orders are only printed.
		List<MyCardInf> list = helper.selectMycardList();
		if(list==null||list.size()<=0){
			return;
		}
		for(int i=0;i<list.size();i++){
			//只验证当前用户的订单
			if(NetHandler.getInstance().getUserId().equals(list.get(i).accountid)){
				NetHandler.getInstance().verifyMyCardPaySingleLeak(activity, list.get(i));
			}else {
			    System.out.println("mycard漏单是否验证：userid-"+NetHandler.getInstance().getUserId()+" accountid-"+list.get(i).accountid);
			}
		}
	}
}

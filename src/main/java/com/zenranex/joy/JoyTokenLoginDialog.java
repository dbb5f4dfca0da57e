/*
 * Logs in automatically with tokens tied to this device. For each hardware or system identifier it
 * asks NetHandler for a login, and it stores each returned token in the account database. It also
 * shows a dialog listing the accounts. Network callbacks pass tokens to a Handler, which does the
 * database and UI work: the first token builds the dialog and later tokens only refresh its list.
 * All of this starts from the constructor.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.util.JoyLog;
import com.zenranex.joysdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyTokenLoginDialog 
{
	private TransDbHelper mDbHelper;
	private AccountAdapter mAccountAdapter; //账号的适配器
	/**
	 * The what code of messages that carry a newly obtained token.
	 */
	private static final int insertData = 1;
	Activity context;
	Dialog dialog;
	private String token;
	/**
	 * Tokens in the order their logins succeed; filled from network callbacks.
	 */
	List<String> dataList;
	NetHandler.OnLogin listener;
	
	public JoyTokenLoginDialog(Activity context, NetHandler.OnLogin listener) 
	{
		super();
		this.context = context;
		this.listener = listener;

		// The logins start at construction. mHandler is already set by then, because field
		// initializers run before the constructor body.
		login();
	}

	/**
	 * 显示账号信息的对话框
	 */
	public void showAccountView(Context context) {
		// Called only for the first token. After that the dialog field is non-null, so later
		// tokens only refresh the adapter.
		dialog = new Dialog(context, R.style.login_dialog);
		View content = View.inflate(context, R.layout.dialog_account_show,
				null);
		ListView accountListView = (ListView) content
				.findViewById(R.id.lj_linerListView);
		ImageView backButton = (ImageView) content.findViewById(R.id.lj_back);
		LinearLayout note = (LinearLayout) content
				.findViewById(R.id.lj_linerNote);
		LinearLayout showView = (LinearLayout) content
				.findViewById(R.id.lj_accountView);
		
		mAccountAdapter = new AccountAdapter(this,context);
		accountListView.setAdapter(mAccountAdapter);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialogContent(context, dialog, accountListView,note,showView);
		dialog.show();
	}
	
	/**
	 * 显示存在的token 进行自动登录
	 */
	public void login()
	{
		mDbHelper = new TransDbHelper(context);
		List<String> list = getDeviceIds(context);
		dataList = new ArrayList<String>();
		
		// One login request is sent per identifier, so two identifiers can give two tokens and two
		// list rows. A failed login shows its message as a toast.
		for(int i=0;i<list.size();i++)
		{
			String id = list.get(i);
			NetHandler.getInstance().login(context, id, new NetHandler.OnLogin() 
			{
				@Override
				public void onLogin(boolean isSuc, String msg) 
				{
					if(isSuc)
					{
						try {
							//加载到列表中，显示到dialog上
							JSONObject json = new JSONObject(msg);
							dataList.add(json.getString("token"));
							
							// The database insert and dialog work go through mHandler, so they run
							// on the looper of the thread that built this object rather than on
							// the network callback's thread.
							mHandler.obtainMessage(insertData, json.getString("token")).sendToTarget();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * 获取到的id消息处理
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case insertData:
				
				// dataList already holds the token added just before each message from login is
				// sent, so this check passes for those messages.
				if(dataList.size() != 0)
				{
					mDbHelper.insertDataAccount((String) msg.obj);
					if(dialog == null){
						showAccountView(context);
					}else{
						mAccountAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 得到存在的deviceid，mac地址，等唯一值作为key
	 * @param context
	 * @return
	 */
	public List<String> getDeviceIds(Context context)
	{
		// Collects IMEI, IMSI and SIM serial, then the Wi-Fi MAC and Android ID, in that order.
		// Values that are null, empty or the text "null" are skipped.
		List<String> list = new ArrayList<String>();
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceid = tm.getDeviceId();//imei
			if(!"".equals(deviceid) && !"null".equalsIgnoreCase(deviceid) && deviceid != null)
			{
				list.add(deviceid);
				JoyLog.log("deviceid:"+deviceid);
			}
			String subscriberId = tm.getSubscriberId();//imsi
			if(!"".equals(subscriberId) && !"null".equalsIgnoreCase(subscriberId) && subscriberId != null)
			{
				list.add(subscriberId);
				JoyLog.log(" SubscriberId:"+subscriberId);
			}
			String simSerialNumber = tm.getSimSerialNumber();//sim卡序列号
			if(!"".equals(simSerialNumber) && (!(simSerialNumber == null | "null".equalsIgnoreCase(simSerialNumber))))
			{
				list.add(simSerialNumber);
				JoyLog.log("SimSerialNumber:"+simSerialNumber);
			}
		}catch (Exception e) {
			// If a telephony read throws, for example when a permission is missing, the finally
			// block still adds the MAC and Android ID to this same list. The returned reference is
			// the object that finally changes, so the caller sees those entries.
			return list;
		}finally
		{
			String mac = com.zenranex.stat.DeviceInfo.getWlanMac(context);
			if (mac == null || "".equals(mac) || "null".equalsIgnoreCase(mac)) {
			} else {
				list.add(mac);
				JoyLog.log("Mac:"+mac);
			}
			String androidId = com.zenranex.stat.DeviceInfo.getAndroidID(context);
			if (androidId == null || "".equals(androidId) || "null".equalsIgnoreCase(androidId)) {
			} else {
				list.add(androidId);
				JoyLog.log("androidId:"+androidId);
			}
			JoyLog.log("list:"+list);
		}
		return list;
	}
	
	/**
	 * 初始化控件宽度高度
	 * @param context
	 * @param b
	 */
	private void dialogContent(Context context, Dialog b,ListView mLv,View note,View mView) {
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = m.getDefaultDisplay().getWidth();
		int height = m.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams p = b.getWindow().getAttributes();
		// Sizes the dialog to 70% of the screen using integer steps. A 1080x1920 screen gives
		// 108*7=756 wide and 192*7=1344 high, and the list gets 1344/20*10=670, about half the
		// dialog's height.
		p.width = width/10*7;
		p.height = height/10*7;
		ViewGroup.LayoutParams mLP = mLv.getLayoutParams();
		ViewGroup.LayoutParams mLP_Note = note.getLayoutParams();
		ViewGroup.LayoutParams mLP_View = mView.getLayoutParams();
		mLP.height = p.height/20*10; 
		mLv.setLayoutParams(mLP);
		b.getWindow().setAttributes(p);
	}
	
}

package com.zenranex.joy;

/**
 * What a caller hands to JoySdk.init: every channel result comes back here. Login and bind
 * results carry the account type; pay results 234 (Google Pay), 236 (ongoing purchases), 238 (no
 * Google Play services) or PAY_TYPE_MYCARD; share and friend results one of the types below.
 */
public interface JoySdkListener {
	int SHARE_TYPE_SEND_FACEBOOKPHOTO_FINISHED = 1;
	int SHARE_TYPE_INVITE_COMPLETE_FACEBOOKFRIENDS = 2;
	int SHARE_TYPE_SEND_FACEBOOKLINK = 3;
	int SHARE_TYPE_SEND_TWITTERPHOTO = 4;
	int SHARE_TYPE_SEND_GOOGLEPLUSPHOTO = 5;
	int SHARE_TYPE_SEND_FACEBOOKGAME = 6;
	int SHARE_TYPE_SEND_FACEBOOKFEED = 7;
	int SHARE_TYPE_FB_REQUEST = 8;

	int FRIEND_TYPE_FRIENDS = 1;
	int FRIEND_TYPE_INVITE = 2;
	int FRIEND_TYPE_ME = 3;
	int FRIEND_TYPE_APPFRIEND = 4;

	int PAY_TYPE_MYCARD = 235;

	void onInitFinished(String result);

	void onLoginFinished(int type, String result);

	void onLogOutFinished();

	void onPayFinished(int type, String result);

	void onShareFinished(int type, String result);

	void onFriendsFinished(int type, String code, String result);
}

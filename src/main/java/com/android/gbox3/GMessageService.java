/*
 * Keeps a background connection open to a server and shows each line marked with 'm' as a
 * status-bar notification. onStartCommand reads the server address, port, token, notification icon
 * and activity action from the Intent, then starts MessageThread if the port is positive and no
 * thread is alive. The thread keeps reconnecting: it closes any previous socket, opens a new one,
 * sends a log-in line with the token, and polls for lines until a read fails or about 90 seconds
 * pass without data. The server settings are static and are read afresh on each reconnect, so a
 * later start command changes the target for the next connection.
 */
package com.android.gbox3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class GMessageService extends Service {
	
	/**
	 * Static so that MessageThread reads the latest values on every reconnect.
	 */
	static String SERVERIP = "";
	static int SERVERPORT = 0;
	static String notitoken = "";
	private static String act = "";
	
	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	PendingIntent messagePendingIntent = null;
	/**
	 * Incremented after each notification, so each message gets its own ID and earlier ones are
	 * not replaced.
	 */
	int messageNotificationID = 1000;
	Notification messageNotification = null;
	NotificationManager messageNotificationManager= null;
	
	Socket mSocket = null;
	BufferedReader mBufferedReader = null;
	PrintWriter mPrintWriter = null;
	InputStreamReader isr = null;
	

	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		try {			
			// A null Intent throws on this first read and is caught below, so nothing is rebuilt
			// and no thread is started.
			SERVERIP = intent.getStringExtra("svr");
			SERVERPORT = intent.getIntExtra("port", 0);
			notitoken = intent.getStringExtra("token");
			act  = intent.getStringExtra("act");
			messageNotification = new Notification();
			messageNotification.icon = intent.getIntExtra("icon", 0);			
			messageNotification.tickerText = "新消息";
			messageNotification.defaults = Notification.DEFAULT_SOUND;
			messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
			messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			messageIntent = new Intent();
			messageIntent.setAction(act);
			messagePendingIntent = PendingIntent.getActivity(GMessageService.this, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			

		
			// A thread starts only for a positive port and only when none is alive. Repeated start
			// commands reuse the live thread, which picks up the new settings when it next
			// reconnects.
			if(SERVERPORT>0 && (messageThread == null || !messageThread.isAlive())) {
				messageThread = new MessageThread(this);
				messageThread.isRunning = true;
				messageThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}

		return super.onStartCommand(intent, flag, startId); 
	}
	
	@Override
	public void onDestroy() {
		
		System.exit(0);
		super.onDestroy();
	}

	static class MessageThread extends Thread {
		
		final GMessageService owner;
		public boolean isRunning = true;
		
		MessageThread(GMessageService service) {
			owner = service;
		}
		
				
		/**
		 * Shows m as the notification text, with the pending intent that launches the configured
		 * action, then advances to the next ID.
		 */
		private void OnMsg(String m) {			
			owner.messageNotification.setLatestEventInfo(owner, "新消息", m, owner.messagePendingIntent);
			owner.messageNotificationManager.notify( owner.messageNotificationID, owner.messageNotification);
			owner.messageNotificationID++;
		}

		@Override
		public void run() {
			
			while (isRunning) {
				try {
					// Each pass of the outer loop waits 3 s first, so a failed connect or send is
					// retried every 3 s.
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// Closes the previous connection's reader, writer and socket before opening
					// the next one.
					if(owner.mBufferedReader != null) {
						owner.mBufferedReader.close();
					}
					if(owner.mPrintWriter != null) {
						owner.mPrintWriter.close();
					}
					if(owner.mSocket != null) {
						owner.mSocket.close();
					}
					
					Log.w("gbox3","connect rc "+GMessageService.SERVERIP );		
					owner.mSocket = new Socket(GMessageService.SERVERIP, GMessageService.SERVERPORT);
					owner.isr = new InputStreamReader(owner.mSocket.getInputStream(),"UTF-8");
					owner.mBufferedReader = new BufferedReader(owner.isr); 
					owner.mPrintWriter = new  PrintWriter(owner.mSocket.getOutputStream(), true);
				} catch (Exception e) {
					Log.e("con err:",e.toString());
					continue;
				}	

				int idle = 0;
				try
				{
				// The log-in line is "log ", then the token, then CRLF.
				String token = "log "+GMessageService.notitoken; token += "\r\n";
					owner.mPrintWriter.print(token);
					owner.mPrintWriter.flush();
				}
				catch (Exception e) {
					Log.e("send err:",e.toString());
					continue;
				 } 
				
				try
				{
					while(true) {	
						
						// Polls with ready() so the loop can count idle seconds instead of
						// blocking in readLine.
						if(owner.mBufferedReader.ready()) {
					
							String msg = owner.mBufferedReader.readLine();
							
							// Lines of 4 or more characters that start with 'm' become
							// notifications with the leading 'm' removed. Any line read, shown or
							// not, resets the idle counter.
							if (msg != null && msg.length() > 3) {
								Log.i("msg",msg);
								if (msg.charAt(0) == 'm') {
									OnMsg(msg.substring(1));
								}
							}
								
							idle = 0;
				

						} else {
							// Each empty check sleeps 1 s; the 91st consecutive empty check breaks
							// out to reconnect.
							sleep(1000);
							idle++;
							// reconnect after about 90 seconds without data
							if(idle > 60+30) {
								Log.e("tick err:","idel to long " + idle );
								break;
							}
						}
					}
			} catch	(Exception e) {
				// A read error ends this connection; the outer loop reconnects after its 3 s wait.
				Log.e("read err:",e.toString());
			}
					
			}			
		}

	}
}

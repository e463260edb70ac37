/*
 * A single shared Handler that forwards a server-data message to the registered home screen, and
 * drops the message while none is registered.
 */
package com.fenviza.inrestoc.database;

import android.os.Handler;
import android.os.Message;

import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.IHomeScreenObserver;

public class DatabaseNotifier extends Handler {
	private static DatabaseNotifier notifier;
	private static IHomeScreenObserver mHomeScreenObserver;
	
	public static DatabaseNotifier getInstance()
	{
		if(notifier == null)
		{
			// The no-argument Handler constructor binds to the calling thread's Looper, so the
			// first getInstance call decides which thread handleMessage runs on.
			notifier = new DatabaseNotifier();
		}
		return notifier;
	}
	
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
	  		// B2C data received from the server
	  		case 100 :
	  			notifyB2CObserver(msg);
	  			break;
		}
		super.handleMessage(msg);
	}
	public void notifyB2CObserver(Message msg) {
		if (mHomeScreenObserver != null) {
			mHomeScreenObserver.notifyGetB2CDataFromServer();
		}
	}
	
	public void registerHomeScreen(HomeScreenActivity homescreenObserver) {
		mHomeScreenObserver = homescreenObserver;
	}
	public void unRegisterHomeScreen() {
		mHomeScreenObserver = null;
	}

}

/*
 * Forwards broadcasts with the action com.elvivio.boluojie.recMsg to ChatActivity. It reuses the
 * received intent, so its extras reach the activity as they came; any exception is logged.
 */
package com.elvivio.boluojie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.util.AppLogger;

public class RecMsgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.logInfo("收到服务器发来的信息");
		
		if(intent!=null){
			try{
				if("com.elvivio.boluojie.recMsg".equals(intent.getAction())){
					// NEW_TASK lets the start work from a receiver context that is not an
					// activity. SINGLE_TOP reuses a ChatActivity that is already on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				}
			}catch(Exception e){
				AppLogger.logError("接收消息出错: " + e);
			}
		}
	  
	   }      

	
}

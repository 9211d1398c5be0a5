/*
 * Relays a broadcast's "COMMAND" string extra to DttActionService: onReceive logs the command and
 * stores it with the context in fields, then startAction reads those fields to start the service
 * with the same extra.
 */
package com.sec.android.app.dttsupport.dttcommunicator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sec.android.app.dttsupport.dttcommandaction.DttActionService;

public class DttCommandReceiver extends BroadcastReceiver {

	private String mCommand;
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.e("DttCommandReceiver", "[ ***** ] onReceive !!!!!");
		mContext = context;
		// Null when the extra is absent; passed on unchanged.
		mCommand = intent.getStringExtra("COMMAND");
		Log.e("DttCommandReceiver", "Command : " + mCommand);
		startAction();
	}

	private void startAction() {
		Intent action = new Intent(mContext, DttActionService.class);
		action.putExtra("COMMAND", mCommand);
		mContext.startService(action);
	}
}

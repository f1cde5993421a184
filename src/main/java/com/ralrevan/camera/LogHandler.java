/*
 * Adapts the shared Logger interface to Android's Log: error output keeps the caller's tag, info
 * and warnings are always written under I_TAG whatever tag is passed, and debug and verbose calls
 * are dropped because DEV_LOGS is false.
 */
package com.ralrevan.camera;

import android.util.Log;

import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;

public class LogHandler implements Logger.IHandler
{
	private static final String	I_TAG		= "ElementFaceSDK";		//tag for info and warning logs
	private static final boolean DEV_LOGS	= false;
	@Override
	public void d(String tag, String msg) { if (DEV_LOGS) Log.d(tag, msg); }

	@Override
	public void e(String tag, String msg) { Log.e(tag, msg); }

	@Override
	public void i(String tag, String msg) { Log.i(I_TAG, msg); }

	@Override
	public void log(String tag, String msg, Exception e) { Log.e(tag, msg + "\n" + LogUtils.getStackTrace(e)); }

	@Override
	public void v(String tag, String msg) {  if (DEV_LOGS) Log.v(tag, msg); }

	@Override
	public void w(String tag, String msg) { Log.w(I_TAG, msg); }
}

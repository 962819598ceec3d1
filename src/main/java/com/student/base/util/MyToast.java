/*
 * Shows messages as a toast from any thread by posting the work to a handler on the main looper.
 * Every overload ends in one Toast kept in a static field. The first call creates it with the
 * caller's Context. Later calls change its text and duration and show it again, all under a shared
 * lock.
 */
package com.student.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 类  名   :  MyToast<br/>
 * 描  述   : Toast提示<br/>
 */
public class MyToast {

	 /**
	  * Bound to the main looper, so the posted runnables run on the UI thread whatever thread
	  * calls showMessage.
	  */
	 private static Handler handler = new Handler(Looper.getMainLooper());
	 private static Toast toast = null;
	 private static Object synObj = new Object();

	 private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);

	 public static void showMessage(Context act, final String msg) {
	 showMessage(act, msg, Toast.LENGTH_SHORT);
	 }

	 public static void showMessage(Context act, final int msg) {
	 showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
	 }

	 public static void showMessage(final Context act, final String msg, final int len) {
	 // 复用同一个Toast，在主线程中显示
	 handler.post(new Runnable() {

	 @Override
	 public void run() {
	 synchronized (synObj) {
	 if (toast != null) {
	 // On API level 14 or lower, the reused toast is cancelled before its new text is set.
	 if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	 toast.cancel();
	 }
	 toast.setText(msg);
	 toast.setDuration(len);
	 } else {
	 toast = Toast.makeText(act, msg, len);
	 }
	 toast.show();
	 }
	 }
	 });
	 }

	 public static void showMessage(final Context act, final int msg, final int len) {
	 handler.post(new Runnable() {

	 @Override
	 public void run() {
	 synchronized (synObj) {
	 if (toast != null) {
	 if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	 toast.cancel();
	 }
	 // Here the caller's Context is used only to look up the string; the toast keeps the Context
	 // from its first creation.
	 toast.setText(act.getResources().getString(msg));
	 toast.setDuration(len);
	 } else {
	 toast = Toast.makeText(act, act.getResources()
	 .getString(msg), len);
	 }
	 toast.show();
	 }
	 }
	 });
	 }
}

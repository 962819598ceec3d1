/*
 * Uploads an image file to a URL in the background after passing it through
 * PictureUtil.compressImage, then hands the raw server reply to an AsyncUpdate callback on the UI
 * thread. send(url, path) calls execute, doInBackground compresses and uploads, and onPostExecute
 * closes the optional progress dialog and routes the result by agreement. Boolean flags, changed
 * through the setters, decide whether onPreExecute shows a dialog. The dialog and the cancelable
 * flag are static, so every instance of this class shares them.
 */
package com.student.base.http;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.student.base.dialog.MyProgressDialog;
import com.student.base.util.PictureUtil;
import com.student.base.util.TestFileUpload;
import com.zalvolin.student.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ImgAsyncTask extends AsyncTask<Object, Object, Object> {

	protected Context context;
	//进度条
	public static MyProgressDialog myProcessingDialog;
	/**
	 * Read when onPreExecute builds the dialog and reset to false after every completed run, so a
	 * caller must set it again before each task that should be cancelable.
	 */
	public static boolean isCancelable = false;
	private boolean isShowProgressDialog = false;
	
	private boolean isStartExecute = false;
	private boolean isFinishExecute = false;
	/**
	 * Starts true, so onPreExecute shows no dialog until setStartExecute(true) or
	 * setSingleTaskAndShowProgressDialog(true) sets it false.
	 */
	private boolean isExecuting = true;
	private boolean isSingleTask = true;
	
	private boolean isShowProgressByGlobal = false;
	private int progressMessage = R.string.progress_common;
	
	private Class<?> classObj;
	protected AsyncUpdate asyncUpdate;
	/**
	 * Zero makes onPostExecute call updateViews, and any other value goes to
	 * updateViewsFromAgreement; the three-argument constructor leaves it at 0.
	 */
	private int agreement = 0;
	
	public ImgAsyncTask(Context context,int agreement, Class<?> classObj, AsyncUpdate asyncUpdate){
		this.asyncUpdate = asyncUpdate;
		this.classObj = classObj;
		this.agreement = agreement;
		this.context = context;
	}
	public ImgAsyncTask(Context context,Class<?> classObj, AsyncUpdate asyncUpdate){
		this.asyncUpdate = asyncUpdate;
		this.classObj = classObj;	
		this.context = context;
	}

	public int getProgressMessage() {
		return progressMessage;
	}
	public void setProgressMessage(int progressMessage) {
		this.progressMessage = progressMessage;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		isCancelable = false;
		// Both flags must be true for the dialog to close here;
		// setSingleTaskAndShowProgressDialog(true) sets both, and the flags are then cleared for
		// the next use.
		if(isShowProgressDialog && isFinishExecute){
			//关闭进度框
			myProcessingDialog.dismiss();
			initProgressDialogState();
		}
		
		if(asyncUpdate != null) {
			if(agreement == 0)
				asyncUpdate.updateViews(result);
			else
				asyncUpdate.updateViewsFromAgreement(agreement, result);
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		// Example: after setSingleTaskAndShowProgressDialog(true) the flags are show=true,
		// start=true and executing=false, so the dialog is shown; with the defaults, executing is
		// true and no dialog appears.
		if (isShowProgressDialog && isStartExecute() && !isExecuting) {
			myProcessingDialog = new MyProgressDialog(context, R.style.MyDialog);
			myProcessingDialog.setProgressText(progressMessage);
			myProcessingDialog.setProgressMsgColor(myProcessingDialog
					.getProgressWheel().getBarColor());
			myProcessingDialog.setCancelable(isCancelable);
			myProcessingDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling interrupts the worker and clears the flags; AsyncTask
							// then calls onCancelled instead of onPostExecute, so the callback
							// receives nothing.
							ImgAsyncTask.this.cancel(true);
							initProgressDialogState();
						}
					});

			myProcessingDialog.show();
		}
		super.onPreExecute();
	}
   public void closeProgressDialog(){
    	if(myProcessingDialog != null)
    		myProcessingDialog.dismiss();
    }
	public boolean isShowProgressDialog() {
		return isShowProgressDialog;
	}
	public void setShowProgressDialog(boolean isShowProgressDialog) {
		this.isShowProgressDialog = isShowProgressDialog;
	}
	
	
	public boolean isShowProgressByGlobal() {
		return isShowProgressByGlobal;
	}
	public boolean isStartExecute() {
		return isStartExecute;
	}
	public void setStartExecute(boolean isStartExecute) {
		this.isExecuting = !isStartExecute;
		this.isStartExecute = isStartExecute;
		this.isShowProgressDialog = isStartExecute;
	}
	public boolean isFinishExecute() {
		return isFinishExecute;
	}
	public void setFinishExecute(boolean isFinishExecute) {
		this.isExecuting = isFinishExecute;
		this.isFinishExecute = isFinishExecute;
	}
	public boolean isExecuting() {
		return isExecuting;
	}
	public void setExecuting(boolean isExecuting) {
		this.isExecuting = isExecuting;
	}
	public boolean isSingleTask() {
		return isSingleTask;
	}
	public void setSingleTask(boolean isSingleTask) {
		this.isExecuting = !isSingleTask;
		this.isSingleTask = isSingleTask;
		this.isStartExecute  = isSingleTask;
		this.isFinishExecute = isSingleTask;
	}

	/**
	 * 以 url 和文件路径启动上传任务
	 * @param url
	 * @param filePath
	 */
	public void send(String url,String filePath){
		// The path arrives in doInBackground as params[1].
		this.execute(url,filePath);
	}
	
	/**
	 * 此方法保证了当前任务的单一性
	 * 也就是说，当前这个异步任务类，在请求服务器时，
	 * 请确保此时是互斥的
	 * @param isSingleTaskAndShowProgressDialog 
	 */
	public void setSingleTaskAndShowProgressDialog(boolean isSingleTaskAndShowProgressDialog){
		initProgressDialogState();
		this.isExecuting = !isSingleTaskAndShowProgressDialog;
		this.isSingleTask = isSingleTaskAndShowProgressDialog;
		this.isStartExecute  = isSingleTaskAndShowProgressDialog;
		this.isFinishExecute = isSingleTaskAndShowProgressDialog;
		this.isShowProgressDialog = isSingleTaskAndShowProgressDialog;
	}
	
	/**
	 * 初始化 进度框状态
	 */
	private void initProgressDialogState(){
		this.isSingleTask = false;
		this.isStartExecute = false;
		this.isFinishExecute = false;
		this.isShowProgressDialog = false;
		this.isExecuting = false;
	}


	/**
	 * 具体请求服务器并返回实体对象的方法
	 * @param url
	 * @param paramMap
	 * @param classOfT
	 * @return 解析后的实体对象，失败时为 null
	 */
	protected Object requestToEntity(String url,HashMap<String, String>paramMap,Class<?> classOfT){
		
		HttpAction httpAction = new HttpAction(context);
		String result = httpAction.syncConnect(url, paramMap);

		// Field visibility ANY lets Jackson fill private fields that have no setters, and unknown
		// JSON keys are skipped instead of failing the parse.
		ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);// 忽略JSON字符串中的未知属性      
		
		Object entity = null;
		if(result == null) 
			entity = null;
		else
			try {
				// A null reply or any parse, mapping or IO exception leaves entity null, so a
				// caller cannot tell a network failure from bad JSON.
				entity = mapper.readValue(result, classOfT);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return entity;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
	
		// params[0] is the URL and params[1] the path, in the order send passes them.
		String file=params[1].toString();
		try {
			 // If this throws, file keeps the original path and the uncompressed file is uploaded.
			 file= PictureUtil.compressImage(context, file, "test.jpg",60);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		String res=TestFileUpload.uploadFile(params[0].toString(), file);
		if (res == null) return null;
         
		try {
			// The bytes are reread as UTF-8 only for the log line; the returned res is unchanged.
			Log.i("img", new String(res.getBytes("ISO-8859-1"),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

}

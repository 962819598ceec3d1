/*
 * Runs one POST in the background through HttpAction, parses the JSON reply into classObj with
 * Jackson, and passes the entity or null to asyncUpdate on the UI thread, picking the callback by
 * agreement. Callers create a task, may call setProgressMessage and
 * setSingleTaskAndShowProgressDialog, then call send once. The dialog reference and isCancelable
 * are static, so all instances share them.
 */
package com.student.base.http;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.student.base.dialog.MyProgressDialog;
import com.zalvolin.student.R;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 后台 POST 请求服务器，把应答解析成 classObj 的实体，在 UI 线程交给 asyncUpdate；
 * 失败时结果为 null
 */
public class HttpAsyncTask<T> extends AsyncTask<Object, Object, Object> {

	protected Context context;
	//进度条
	public static MyProgressDialog myProcessingDialog;
	/**
	 * Static and reset to false after every result, so it has to be set before each task whose
	 * dialog should be cancellable.
	 */
	public static boolean isCancelable = false;
	/**
	 * This and the next three flags are set together by setSingleTaskAndShowProgressDialog and
	 * cleared by initProgressDialogState; a dialog is shown only when isShowProgressDialog and
	 * isStartExecute are true and isExecuting is false, which that setter produces for true.
	 */
	private boolean isShowProgressDialog = false;

	private boolean isStartExecute = false;
	private boolean isFinishExecute = false;
	private boolean isExecuting = true;

	/**
	 * String resource for the dialog text, the common progress text unless setProgressMessage
	 * changes it.
	 */
	private int progressMessage = R.string.progress_common;

	private Class<T> classObj;
	protected AsyncUpdate asyncUpdate;
	/**
	 * 0 交给 updateViews，其他值交给 updateViewsFromAgreement
	 */
	private int agreement = 0;

	/**
	 * Agreement 0 routes the result to updateViews; the three-argument constructor leaves it at 0.
	 */
	public HttpAsyncTask(Context context, int agreement, Class<T> classObj, AsyncUpdate asyncUpdate) {
		this.asyncUpdate = asyncUpdate;
		this.classObj = classObj;
		this.agreement = agreement;
		this.context = context;
	}

	public HttpAsyncTask(Context context, Class<T> classObj, AsyncUpdate asyncUpdate) {
		this.asyncUpdate = asyncUpdate;
		this.classObj = classObj;
		this.context = context;
	}

	public void setProgressMessage(int progressMessage) {
		this.progressMessage = progressMessage;
	}

	@Override
	protected void onPreExecute() {
		// Only the flags from setSingleTaskAndShowProgressDialog(true) lead into this branch,
		// which creates a new dialog and stores it in the static field.
		if (isShowProgressDialog && isStartExecute && !isExecuting) {
			myProcessingDialog = new MyProgressDialog(context, R.style.MyDialog);
			myProcessingDialog.setProgressText(progressMessage);
			// The message text takes the progress wheel's bar color.
			myProcessingDialog.setProgressMsgColor(myProcessingDialog
					.getProgressWheel().getBarColor());
			myProcessingDialog.setCancelable(isCancelable);
			myProcessingDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancels the task with interruption; AsyncTask then calls onCancelled
							// instead of onPostExecute, so no callback receives a result.
							HttpAsyncTask.this.cancel(true);
							initProgressDialogState();
						}
					});
			myProcessingDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The flag is static, so it is cleared here to keep it from carrying over to the next
		// task.
		isCancelable = false;
		// isFinishExecute is true only after setSingleTaskAndShowProgressDialog(true) with no
		// cancel since, so this dismisses the dialog shown in onPreExecute.
		if (isShowProgressDialog && isFinishExecute) {
			//关闭进度框
			myProcessingDialog.dismiss();
			initProgressDialogState();
		}
		// A null result reaches the callback too and signals a network, status or parse failure.
		if (asyncUpdate != null) {
			if (agreement == 0)
				asyncUpdate.updateViews(result);
			else
				asyncUpdate.updateViewsFromAgreement(agreement, result);
		}
		super.onPostExecute(result);
	}

	/**
	 * 以 url 和表单参数启动请求
	 */
	public void send(String url, Map<String, ?> paramMap) {
		// Packs url and map as params[0] and params[1] for doInBackground; an AsyncTask runs only
		// once, so a second send on the same task throws.
		this.execute(url, paramMap);
	}

	/**
	 * 此方法保证了当前任务的单一性，true 时显示进度框
	 */
	public void setSingleTaskAndShowProgressDialog(boolean isSingleTaskAndShowProgressDialog) {
		// Clears every flag first; for true it sets the combination checked in onPreExecute and
		// onPostExecute, and for false only isExecuting is true, so no dialog appears.
		initProgressDialogState();
		this.isExecuting = !isSingleTaskAndShowProgressDialog;
		this.isStartExecute = isSingleTaskAndShowProgressDialog;
		this.isFinishExecute = isSingleTaskAndShowProgressDialog;
		this.isShowProgressDialog = isSingleTaskAndShowProgressDialog;
	}

	/**
	 * 初始化 进度框状态
	 */
	private void initProgressDialogState() {
		this.isStartExecute = false;
		this.isFinishExecute = false;
		this.isShowProgressDialog = false;
		this.isExecuting = false;
	}

	/**
	 * 请求服务器并返回实体对象，失败时为 null
	 */
	protected T requestToEntity(String url, Map<String, ?> paramMap, Class<T> classOfT) {
		// Blocking network call, reached on the background thread through doInBackground.
		String result = new HttpAction(context).syncConnect(url, paramMap);
		if (result == null)
			return null;
		// Field visibility ANY lets Jackson fill fields of any access level directly, not only
		// through public setters.
		ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);// 忽略JSON字符串中的未知属性
		try {
			// Malformed or mismatched JSON is logged and returned as null, the same result as a
			// network failure.
			return mapper.readValue(result, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] is turned into a string with toString, and params[1] is cast without a check
		// to the parameter map.
		return requestToEntity(params[0].toString(), (Map<String, ?>) params[1], classObj);
	}
}

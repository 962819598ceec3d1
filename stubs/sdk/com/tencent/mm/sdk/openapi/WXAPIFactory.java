// Stand-in for the WeChat SDK (billing): WeChat Pay answers UNPAID. sendReq of a PayReq returns to the
// app the way WeChat does, by starting "<package>.wxapi.WXPayEntryActivity"; handleIntent there hands
// the handler a pay response (type 5) with errCode -2 (not paid).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** Tests only: the errCode a pay request is answered with. Main code never sets it. */
	public static int payResult = -2;

	private static final String TAG = "WXAPI";
	private static final String EXTRA_TYPE = "wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "wxapi_err_code";
	private static final String EXTRA_ERR_STR = "wxapi_err_str";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			int code = payResult;
			Log.i(TAG, "pay " + appId + " prepayId=" + pay.prepayId + " -> errCode " + code);
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, PayReq.TYPE);
			intent.putExtra(EXTRA_ERR_CODE, code);
			intent.putExtra(EXTRA_ERR_STR, code == 0 ? null : "not paid");
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.TYPE) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}

	private static class PayResp extends BaseResp {
		@Override
		public int getType() {
			return PayReq.TYPE;
		}
	}
}

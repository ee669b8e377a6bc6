/*
 * Activity that receives the result of a share. onCreate and onNewIntent both hand the current
 * intent to the api object with this activity as callback. The response callback shows a tip for
 * the result code and then closes the activity.
 */
package cn.zenrevik.tingshu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.zenrevik.tingshu.util.TipUtil;
import cn.zenrevik.tingshuhd.R;

import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.n;

/**
 * 微信分享回调
 *
 */
public class WXEntryActivity extends Activity implements f {

	private e api;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxactivity);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = n.a(this, "YOUR_WECHAT_APP_ID", false);
		api.a("YOUR_WECHAT_APP_ID");

		// This activity is passed as the callback target, so the two a(...) methods below receive
		// what the intent carries.
		api.a(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public final void a(com.tencent.mm.sdk.openapi.a req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public final void a(com.tencent.mm.sdk.openapi.b resp) {
		// 有三种情况
		// 分享成功
		// 分享取消
		// 分享失败
		switch (resp.a) {
		case 0:
			TipUtil.show("分享成功");
			break;
		case -4:
			TipUtil.show("分享失败，请稍后重试！");
			break;
		case -2:
			TipUtil.show("分享取消");
			break;
		// Any result code other than 0, -4 or -2 shows no tip, but the activity still finishes.
		default:
			break;
		}
		
		finish();
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// created the activity.
		setIntent(intent);
		api.a(intent, this);
	}
}

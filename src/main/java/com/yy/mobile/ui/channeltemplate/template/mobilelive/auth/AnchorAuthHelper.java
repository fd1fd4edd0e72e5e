package com.yy.mobile.ui.channeltemplate.template.mobilelive.auth;

import com.yy.mobile.ui.auth.AuthResultDispatcher;
import com.yy.mobile.ui.auth.AuthResultListener;
import com.garvato.core.mobilelive.AnchorAuthParam;
import com.garvato.core.mobilelive.AnchorAuthResult;

/**
 * 主播鉴权的帮助类接口.
 */
public interface AnchorAuthHelper {
	/** 发起主播鉴权请求 */
	public void requestAuth(AnchorAuthParam params);

	/** 设置鉴权结果的监听 */
	public void setAuthResultListener(AuthResultListener authResultListener);

	/** 可以替换默认的鉴权结果的响应处理方式. */
	public void setAuthResultDispatcher(AuthResultDispatcher authResultDispatcher);

	/** 生命周期结束时调用 */
	public void release();

	/** 重新分发上一次的鉴权结果. */
	public void refreshAuthResult();

	/** 直接响应鉴权结果. */
	public void dispatchAuthResult(AnchorAuthResult authResult);
}

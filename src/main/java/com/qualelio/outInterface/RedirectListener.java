package com.qualelio.outInterface;

import java.util.Map;

/**
 * Callbacks are invoked on the UI thread by the request classes in this module.
 */
public interface RedirectListener {
    /**
     * 请求成功时回调，使用者需要处理返回数据
     * 
     * @param data 返回数据
     */
    public void onComplete(Map<String, Object> data);

    /**
     * 错误的情况下回调
     * 
     * @param errorCode 错误码
     */
    public void onErro(int errorCode);
}

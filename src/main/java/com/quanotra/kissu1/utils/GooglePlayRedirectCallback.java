package com.quanotra.kissu1.utils;

/**
 * 介绍自动跳转到GooglePlay跳转成功回调接口
 *
 */
public interface GooglePlayRedirectCallback {
    /**
     * 跳转结果返回
     *
     * @param status
     *         0 -- 成功唤醒GooglePlay客户端
     *         2 -- 未安装GooglePlay
     */
    void onRedirectStatus(int status);
}

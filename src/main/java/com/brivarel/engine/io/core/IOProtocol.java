/*
 * Represents one network protocol as lifecycle hooks whose defaults accept every request, send
 * nothing and stop retrying, leaving real behaviour to a subclass. It also holds a type code and
 * an optional encoder switched on by a separate flag.
 */
package com.brivarel.engine.io.core;

import com.brivarel.engine.io.IOTask;

/**
 * 对一种网络协议的封装
 * 
 */
public class IOProtocol {

    /**
     * Type codes for setType; this class stores the value without checking it against these.
     */
    public static final int RESOURCE = 1;          // 资源请求
    public static final int HTTP = 2;              // http请求
    public static final int SMS = 3;               // 短信请求
	public static final int DIAL = 4;              // 电话请求
    public static final int Browser = 5;           // 浏览器请求
    public static final int Download = 6;          // 下载请求
		

    private int mType;
       
    private IOEncoder mEncoder = null;
    private boolean mIsEncoderEnabled = false;

    /**
     * 初始化协议
     */
    public boolean init() {
        return true;
    }

    /**
     * 请求校验
     */
    public boolean validateRequest(IOTask _task) {
        return true;
    }

    /**
     * 对请求进行发送
     */
    public IOResponse handleRequest(IOTask _task) {
        // Default returns null, meaning no response until a subclass sends the request.
        return null;
    }

    /**
     * 可以在此进行二次响应处理
     */
    public int handleResponse(IOResponse _rsp) {
    	return 0;
    }
    
    /**
     * 请求结束时回调
     */
    public void finishRequest(IOTask _task){
    }

    /**
     * 取消请求
     */
    public void cancelRequest(IOTask _task) {
    }


    /**
     * 决定是否重传
     */
    public boolean retryRequest(IOTask _task) {
        // Returning false ends the retry sequence.
        return false; //End of retry.
    }

    /**
     * 协议模块退出
     */
    public boolean exit() {
        return true;
    }

    public void setType(int _type) {
        this.mType = _type;
    }

    public int getType() {
        return this.mType;
    }

    public void setEncoder(IOEncoder _new) {
        this.mEncoder = _new;
    }

    public IOEncoder getEncoder() {
        return this.mEncoder;
    }

    public void enableEncoder() {
        this.mIsEncoderEnabled = true;
    }

    public void disableEncoder() {
        this.mIsEncoderEnabled = false;
    }

    public boolean isEncoderEnabled() {
        // Both conditions are needed, so enableEncoder without setEncoder still reports false.
        return this.mIsEncoderEnabled && this.mEncoder != null;
    }
}

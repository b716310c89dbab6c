package com.melterio.music.dance.network.networkframe.net.exception;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Any failure of a request, with a message the screens can show in errorInfo.error.
 */
public class ApiException extends Exception {
    public final ErrorInfo errorInfo = new ErrorInfo();

    public ApiException(Throwable cause) {
        super(cause);
        if (cause instanceof HttpException) {
            errorInfo.error = "服务器错误(" + ((HttpException) cause).code() + ")";
        } else if (cause instanceof IOException) {
            errorInfo.error = "网络连接失败，请检查网络";
        } else {
            errorInfo.error = "数据异常";
        }
    }

    public static class ErrorInfo {
        public String error;
    }
}

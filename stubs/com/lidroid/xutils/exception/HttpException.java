// Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure
// (an HTTP status outside 2xx, or the I/O error that stopped the request).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}

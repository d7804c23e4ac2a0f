// Stand-in for the host server's APIException: an error answered with its HTTP status, error code
// and message; the message is looked up through I18N.
package com.me.ems.framework.common.api.utils;

import com.adventnet.i18n.I18N;

import javax.ws.rs.core.Response;

public class APIException extends Exception {
    private final Response.Status status;
    private final String errorCode;
    private final String errorMsg;

    public APIException(Response.Status status, String errorCode, String errorMsg) {
        this(status, errorCode, errorMsg, new String[0]);
    }

    public APIException(Response.Status status, String errorCode, String msgKey, String[] args) {
        super(I18N.getMsg(msgKey, (Object[]) args));
        this.status = status;
        this.errorCode = errorCode;
        this.errorMsg = getMessage();
    }

    public Response.Status getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

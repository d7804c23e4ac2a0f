// Stand-in for the host server's RestExceptionMapper: answers an APIException with its status and a
// JSON body holding its error code and message.
package com.me.ems.framework.common.api.filters;

import com.me.ems.framework.common.api.utils.APIException;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class RestExceptionMapper implements ExceptionMapper<APIException> {
    @Override
    public Response toResponse(APIException exception) {
        Map<String, String> body = new HashMap<>();
        body.put("errorCode", exception.getErrorCode());
        body.put("errorMsg", exception.getErrorMsg());
        return Response.status(exception.getStatus()).entity(body).type(MediaType.APPLICATION_JSON_TYPE).build();
    }
}

// Stand-in for the host web console's ViewContext: the view being rendered and its request.
package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {
    private final HttpServletRequest request;

    public ViewContext(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}

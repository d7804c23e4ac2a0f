// Stand-in for the host server's CustomerInfoUtil: a server with one customer, not an MSP.
package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoUtil {
    private static final Long DEFAULT_CUSTOMER_ID = 1L;
    private static final CustomerInfoUtil CUSTOMER_INFO_UTIL = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return CUSTOMER_INFO_UTIL;
    }

    public Long getDefaultCustomer() {
        return DEFAULT_CUSTOMER_ID;
    }

    public boolean isMSP() {
        return false;
    }

    public Long getCustomerId() {
        return DEFAULT_CUSTOMER_ID;
    }
}

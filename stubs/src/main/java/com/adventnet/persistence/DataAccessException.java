// Stand-in for the host server's persistence API (DataAccessException): a failed database access.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}

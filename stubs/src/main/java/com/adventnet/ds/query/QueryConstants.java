// Stand-in for the host server's query API (QueryConstants): comparator codes of a Criteria.
package com.adventnet.ds.query;

public class QueryConstants {
    public static final int EQUAL = 0;
}

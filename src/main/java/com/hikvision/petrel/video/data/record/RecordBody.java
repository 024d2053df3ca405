/*
 * Holds a record query reply: a BComplete value and a QueryResult element read into a RecordInfo.
 * Both are optional, so absence leaves BComplete at 0 and QueryResult null, and callers must
 * check.
 */
package com.hikvision.petrel.video.data.record;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RecordBody {
    @Element(required = false)
    private int BComplete;
    @Element(required = false)
    private RecordInfo QueryResult;

    public int getBComplete() {
        return BComplete;
    }

    public void setBComplete(int BComplete) {
        this.BComplete = BComplete;
    }

    public RecordInfo getQueryResult() {
        return QueryResult;
    }

    public void setQueryResult(RecordInfo QueryResult) {
        this.QueryResult = QueryResult;
    }
}

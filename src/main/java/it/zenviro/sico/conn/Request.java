/*
 * Mutable holder for one command's round trip: the raw text, its parsed form, the queue it went
 * through, its timing and the reply.
 */
package it.zenviro.sico.conn;

import it.zenviro.sico.fun.parser.FUN;

public class Request {

    private String fun;
    private FUN funAsObject;
    private String queueId;
    private long startTime;
    /**
     * Milliseconds, since Logger prints it with an ms suffix.
     */
    private long duration;
    /**
     * Null until a reply is set; Logger prints the duration and the reply only when this is
     * non-null.
     */
    private String response;

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public FUN getFunAsObject() {
        return funAsObject;
    }

    public void setFunAsObject(FUN funAsObject) {
        this.funAsObject = funAsObject;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}

/*
 * Serializable holder pairing a Common.Status with a detail string. Both values are set only by
 * the constructor, and passing a null detail replaces the empty default.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import java.io.Serializable;

public class GetStatusResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private Common.Status _status;
    private String _detail = "";

    public GetStatusResponse(Common.Status status, String detail) {
        _status = status;
        _detail = detail;
    }
    public Common.Status getStatus() {
        return _status;
    }
    public String getDetail() {
        return _detail;
    }
}

// Stand-in for the guide SDK's missing API reply envelope ({result_at, success, payload}).
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Result<T> {
    private final Date resultAt;
    private final boolean success;
    private final T payload;

    public Result(@JsonProperty("result_at") Date resultAt, @JsonProperty("success") boolean success,
                  @JsonProperty("payload") T payload) {
        this.resultAt = resultAt;
        this.success = success;
        this.payload = payload;
    }

    public Date getResultAt() {
        return resultAt;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getPayload() {
        return payload;
    }

    public T getSuccessfulResultOrThrow() throws ServiceErrorException {
        if (!success || payload == null) throw new ServiceErrorException();
        return payload;
    }

    public Date getSuccessfulResultAtOrThrow() throws ServiceErrorException {
        if (!success) throw new ServiceErrorException();
        return resultAt;
    }
}

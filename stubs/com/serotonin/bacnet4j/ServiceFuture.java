package com.serotonin.bacnet4j;

import com.serotonin.bacnet4j.exception.BACnetException;
import com.serotonin.bacnet4j.type.constructed.BACnetError;
import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the bacnet4j library: the coming answer to a confirmed request.
 */
public class ServiceFuture {

    static final long TIMEOUT_MS = 3000;

    private final CompletableFuture<Serializable> answer;

    ServiceFuture(CompletableFuture<Serializable> answer) {
        this.answer = answer;
    }

    /**
     * Waits for the answer; no answer in time, a failed send or an error answer throw.
     */
    public Serializable get() throws BACnetException {
        Serializable result;
        try {
            result = answer.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new BACnetException("no answer");
        } catch (InterruptedException | ExecutionException e) {
            throw new BACnetException(e.toString());
        }
        if (result instanceof BACnetError) {
            throw new BACnetException(result.toString());
        }
        return result;
    }
}

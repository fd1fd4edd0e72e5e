// Stand-in for the host's context of a received ent message.
package com.garvato.core.ent.v2;

/**
 * Comes with each received message; its request id is the one the send returned when the message
 * answers that request, and null for a broadcast.
 */
public class EntContextV2 {
    private final RequestContext requestContext;

    public EntContextV2(String requestId) {
        requestContext = new RequestContext(new RequestInfo(requestId));
    }

    public String getRequestKey() {
        return requestContext.requestInfo.getRequestId();
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public static class RequestContext {
        public final RequestInfo requestInfo;

        RequestContext(RequestInfo requestInfo) {
            this.requestInfo = requestInfo;
        }
    }

    public static class RequestInfo {
        private final String requestId;

        RequestInfo(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}

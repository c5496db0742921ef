// Stand-in for Cobblemon's pending action request on the client: answered once it has a response.
package com.cobblemon.mod.common.client.battle;

public class SingleActionRequest {
    private Object response;

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}

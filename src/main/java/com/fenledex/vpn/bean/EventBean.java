package com.fenledex.vpn.bean;

public class EventBean {

    /**
     * Posted on EventBus when a free server is chosen from the server list.
     */
    public static class ServerList2login {
        public final SSConfigInfo ssConfigInfo;

        public ServerList2login(SSConfigInfo ssConfigInfo) {
            this.ssConfigInfo = ssConfigInfo;
        }
    }
}

package com.dalvovel.carswap.me.data;

/**
 * Reply of the chat push call: a status and the one chat the push is about (body.chat).
 */
public class ChatPushResponse {
    private ActiveResponse.Status status;
    private Body body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private Chat_Response.chat chat;

        public Chat_Response.chat getChat() {
            return chat;
        }
    }
}

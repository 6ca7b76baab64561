package com.dalvovel.carswap.me.data;

/**
 * Reply of the resend-code call: a status and the new e-mail code as the body.
 */
public class Signup_response {
    private ActiveResponse.Status status;
    private String body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}

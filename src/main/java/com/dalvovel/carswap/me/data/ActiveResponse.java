package com.dalvovel.carswap.me.data;

/**
 * Reply that carries only a status. Its Status class is the status of most other replies too.
 */
public class ActiveResponse {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

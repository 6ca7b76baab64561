/*
 * Account reply: the shared request status plus a Body with the account's id, name, email and
 * flags, all as Strings.
 */
package com.dalvovel.carswap.me.data;

/**
 * Reply of the sign-in and sign-up calls: a status and the account.
 */
public class Login_Response {
    private ActiveResponse.Status status;
    private Body body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * This status is a plain String of the account and is not the outer ActiveResponse.Status
         * of the request.
         */
        private String id, status, username, email, paid, count;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getPaid() {
            return paid;
        }

        public String getCount() {
            return count;
        }
    }
}

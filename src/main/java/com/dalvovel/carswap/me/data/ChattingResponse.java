/*
 * Conversation reply with its own Status class instead of the shared ActiveResponse.Status. This
 * status also carries the offer send and match times and their messages. The messages themselves
 * come as a list of Body entries.
 */
package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * One conversation: a status that also carries the offer and match times, and the messages.
 */
public class ChattingResponse {
    private Status status;
    private ArrayList<Body> body;

    public Status getStatus() {
        return status;
    }

    public ArrayList<Body> getBody() {
        return body;
    }

    public static class Status {
        /**
         * All six are Strings, the two times included, so any time math must parse them first.
         */
        private String code, message, offer_send_time, sender_message, offer_match_time, matcher_message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getOffer_send_time() {
            return offer_send_time;
        }

        public String getSender_message() {
            return sender_message;
        }

        public String getOffer_match_time() {
            return offer_match_time;
        }

        public String getMatcher_message() {
            return matcher_message;
        }
    }

    /**
     * One message; timestamp is in seconds.
     */
    public static class Body {
        /**
         * timestamp is text; to use it with java.util.Date, parse it and multiply by 1000, so
         * "1600000000" seconds becomes 1600000000000 ms.
         */
        private String sender_id, message, timestamp;

        public String getSender_id() {
            return sender_id;
        }

        public String getMessage() {
            return message;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}

/*
 * Matches reply: the shared status plus a Body that wraps the chat list, one chat per match, every
 * field a String. The lowercase chat class is also the payload type of ChatPushResponse, so a
 * field added here appears in push replies too.
 */
package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * Matches reply: a status and the list of chats (body.chat).
 */
public class Chat_Response {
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
         * Named chat like its element type; the reply nests the list one level down, under
         * body.chat.
         */
        private ArrayList<chat> chat;

        public ArrayList<chat> getChat() {
            return chat;
        }
    }

    /**
     * One match: the other user, the two cars, the last message and the offer.
     */
    public static class chat {
        /**
         * Flags such as is_read, user_block and my_block are kept as the server's text, not
         * booleans, so callers must compare strings.
         */
        private String dealer_id, username, c_id, un_car_id, c_image, message, is_read, offer_price, offer_type,
                user_block, my_block;

        public String getDealer_id() {
            return dealer_id;
        }

        public String getUsername() {
            return username;
        }

        public String getC_id() {
            return c_id;
        }

        public String getUn_car_id() {
            return un_car_id;
        }

        public String getC_image() {
            return c_image;
        }

        public String getMessage() {
            return message;
        }

        public String getIs_read() {
            return is_read;
        }

        public String getOffer_price() {
            return offer_price;
        }

        public String getOffer_type() {
            return offer_type;
        }

        public String getUser_block() {
            return user_block;
        }

        public String getMy_block() {
            return my_block;
        }
    }
}

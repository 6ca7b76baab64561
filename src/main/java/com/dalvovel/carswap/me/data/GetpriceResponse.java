/*
 * Holds a price lookup reply in plain mutable fields: a Body with three prices kept as strings,
 * and a status typed as ActiveResponse.Status. The nested Status class keeps its own code and
 * message strings.
 */
package com.dalvovel.carswap.me.data;

public class GetpriceResponse {
    private Body body;

    private ActiveResponse.Status status;


    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public void setStatus(ActiveResponse.Status status) {
        this.status = status;
    }

    /**
     * Body is an inner, non-static class, so creating one in code needs an enclosing
     * GetpriceResponse instance.
     */
    public class Body {
        /**
         * Prices stay as text as received; any arithmetic must parse them first and deal with text
         * that is not a number.
         */
        private String avg_price,fast_price,trade_price;


        public String getAvg_price() {
            return avg_price;
        }

        public void setAvg_price(String avg_price) {
            this.avg_price = avg_price;
        }

        public String getFast_price() {
            return fast_price;
        }

        public void setFast_price(String fast_price) {
            this.fast_price = fast_price;
        }

        public String getTrade_price() {
            return trade_price;
        }

        public void setTrade_price(String trade_price) {
            this.trade_price = trade_price;
        }

    }

    public class Status {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        private String message;


    }
}

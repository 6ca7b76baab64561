package com.dalvovel.carswap.me.data;

/**
 * Reply of the accept call: a status and the id of the matched car.
 */
public class AcceptCar_response {
    private ActiveResponse.Status status;
    private Body body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String un_car_id;

        public String getUn_car_id() {
            return un_car_id;
        }
    }
}

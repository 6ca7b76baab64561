/*
 * Declares the Retrofit service for the app's server. Each method maps one call to a POST on a
 * path relative to the base URL the Retrofit instance is built with, and returns a Call whose
 * reply is read into one of the data response classes. Most arguments travel as URL query
 * parameters: only login, signup and change_password put a form-encoded field in the body, and
 * only addCar sends a multipart body. Nothing is sent until the caller executes or enqueues the
 * returned Call, as WhyUpgradePro does with enablepro after a purchase is consumed. A few paths
 * are shared by two methods that read the same reply into different types.
 */
package com.dalvovel.carswap.me.RetrofitApis;

import com.dalvovel.carswap.me.data.AcceptCar_response;
import com.dalvovel.carswap.me.data.ActiveResponse;
import com.dalvovel.carswap.me.data.AdsData;
import com.dalvovel.carswap.me.data.CarDetailsResponse;
import com.dalvovel.carswap.me.data.ChatPushResponse;
import com.dalvovel.carswap.me.data.Chat_Response;
import com.dalvovel.carswap.me.data.ChattingResponse;
import com.dalvovel.carswap.me.data.CheckResponse;
import com.dalvovel.carswap.me.data.EnableProresponse;
import com.dalvovel.carswap.me.data.FbResponse;
import com.dalvovel.carswap.me.data.Forgot_response;
import com.dalvovel.carswap.me.data.GetpriceResponse;
import com.dalvovel.carswap.me.data.IncCount;
import com.dalvovel.carswap.me.data.Login_Response;
import com.dalvovel.carswap.me.data.NumberCarsResponse;
import com.dalvovel.carswap.me.data.OffersResponse;
import com.dalvovel.carswap.me.data.RatingResponse;
import com.dalvovel.carswap.me.data.Search_response;
import com.dalvovel.carswap.me.data.SendEnquiry_response;
import com.dalvovel.carswap.me.data.ShowAllModelResponse;
import com.dalvovel.carswap.me.data.Signup_response;
import com.dalvovel.carswap.me.data.Simple_Response;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface RawPublicApis {

    @FormUrlEncoded
    @POST("login.php")
    Call<Login_Response> login
            (@Query("security_key") String securitykey,
             @Query("email") String email,
             @Field("password") String password,
             @Query("device_token") String device_token,
             @Query("device_type") String device_type);

    @POST("sticker.php")
    Call<SendEnquiry_response> Sticker
            (
                    @Query("user_id") String user_id,
                    @Query("country") String country,
                    @Query("state") String state,
                    @Query("zipcode") String zipcode,
                    @Query("name") String name,
                    @Query("street") String street);

    /**
     * Phone sign-in returns the same Login_Response type as login, so callers can handle both
     * results with one code path. Country code and phone go out as two separate parameters.
     */
    @POST("phone_login.php")
    Call<Login_Response> phone_login
            (@Query("security_key") String securitykey,
             @Query("country_code") String country_code,
             @Query("phone") String phone,
             @Query("auth_token") String auth_token,
             @Query("device_type") String device_type,
             @Query("device_token") String device_token);

    /**
     * Takes only the dealer id and security key, and reads the reply as SendEnquiry_response like
     * several other simple actions here.
     */
    @POST("logout.php")
    Call<SendEnquiry_response> logoutUser
            (@Query("dealer_id") String dealer_id,
             @Query("security_key") String security_key);


    /**
     * The app version and phone model travel with the message, so each contact request carries the
     * sender's build and device.
     */
    @POST("contact_us.php")
    Call<SendEnquiry_response> ContactUs
            (@Query("username") String username,
             @Query("email") String email,
             @Query("message") String message,
             @Query("user_id") String user_id,
             @Query("appversion") String appversion,
             @Query("phone_model") String phone_model);


    /**
     * The sender, receiver and car ids together select what the status string is applied to. The
     * allowed status values are whatever the server expects; nothing here restricts them.
     */
    @POST("accept.php")
    Call<AcceptCar_response> acceptCar
            (@Query("sender_id") String sender_id,
             @Query("receiver_id") String receiver_id,
             @Query("status") String status,
             @Query("security_key") String security_key,
             @Query("car_id") String car_id);

    /**
     * The car's id goes out under the query name id, not car_id as in most other calls here.
     */
    @POST("activate_car.php")
    Call<ActiveResponse> activecar
            (@Query("dealer_id") String dealer_id,
             @Query("id") String carid);


    @Multipart
    @POST("add_car.php")
    Call<Forgot_response> addCar(@Query("security_key") String security_key,
                                 @Query("dealer_id") String dealer_id,
                                 @Query("phone") String phone,
                                 @Query("make") String make,
                                 @Query("model") String model,
                                 @Query("price") String price,
                                 @Query("year") String year,
                                 @Query("body") String body,
                                 @Query("engin") String engin,
                                 @Query("doors") String doors,
                                 @Query("seats") String seats,
                                 @Query("transmission") String transmission,
                                 @Query("gare") String gare,
                                 @Query("under_warranty") String under_warranty,
                                 @Query("under_financing") String under_financing,
                                 @Query("country") String country,
                                 @Query("state") String state,
                                 @Query("post_code") String post_code,
                                 @Query("description") String description,
                                 @Query("fueleconomy") String fueleconomy,
                                 @Query("key") String key,
                                 @Query("dealer") String dealer,
                                 @PartMap Map<String, RequestBody> param);

    /**
     * Sets username and email on the account identified by user_id, and returns the same
     * Login_Response type as the login calls.
     */
    @POST("add_username_email.php")
    Call<Login_Response> add_username_email
            (@Query("security_key") String security_key,
             @Query("user_id") String user_id,
             @Query("username") String username,
             @Query("email") String email);

    /**
     * Takes no arguments, so the POST carries no query string and no security key.
     */
    @POST("getAdds.php")
    Call<AdsData> ads();


    /**
     * Same two parameters as unblock, on a different path.
     */
    @POST("block_user.php")
    Call<ActiveResponse> block(@Query("user_id") String user_id,
                              @Query("blocked_user") String blocked_user);

    @POST("cancel_like.php")
    Call<SendEnquiry_response> cancel_like
       (@Query("cancel_id") String cancel_id,
        @Query("security_key")   String security_key,
        @Query("dealer_id") String dealer_id);

    /**
     * The new password goes in the form body as pass and user_id goes in the query; this call
     * sends no security_key.
     */
    @FormUrlEncoded
    @POST("user_update_pass.php")
    Call<EnableProresponse> change_password
            (@Query("user_id") String user_id,
             @Field("pass") String pass);


    /**
     * Fetches notifications for one dealer and car, read as OffersResponse.
     */
    @POST("getNoti.php")
    Call<OffersResponse> chat_Noti(@Query("dealer_id") String dealer_id,
                                   @Query("security_key") String security_key,
                                   @Query("car_id") String car_id);

    /**
     * Posts to suggestions.php but reads the reply as Chat_Response.
     */
    @POST("suggestions.php")
    Call<Chat_Response> chat_list(@Query("dealer_id") String dealer_id,
                                  @Query("security_key") String security_key,
                                  @Query("car_id") String car_id);

    @POST("chat_push.php")
    Call<ChatPushResponse> chat_push(@Query("user_id") String user_id,@Query("chat_id") String chat_id);

    /**
     * Shares dealer_car.php with checkNumberCars. The same reply is read here as
     * CarDetailsResponse and there as NumberCarsResponse. The two declare their parameters in
     * opposite order, which only changes their order in the URL.
     */
    @POST("dealer_car.php")
    Call<CarDetailsResponse> checkCarExist
            (@Query("dealer_id") String dealer_id,
             @Query("security_key") String security_key);
    /**
     * Each filter is a separate query parameter. A null filter is dropped from the URL, so unset
     * filters send nothing at all.
     */
    @POST("searchWithAdds.php")
    Call<CarDetailsResponse> checkCarExistSearch
   (@Query("dealer_id") String dealer_id,
    @Query("security_key") String security_key,
    @Query("body") String body,
    @Query("transmission") String transmission,
    @Query("make") String make,
    @Query("minprice") String minprice,
    @Query("maxprice") String maxprice,
    @Query("range") String range,
    @Query("filter") String filter,
    @Query("model") String model);

    @POST("dealer_car.php")
    Call<NumberCarsResponse> checkNumberCars
            (@Query("security_key") String security_key,
             @Query("dealer_id") String dealer_id);


    /**
     * Sends only the user id and reads the reply as IncCount.
     */
    @POST("car_count.php")
    Call<IncCount> countinc(@Query("user_id") String user_id);


    @POST("enable_dealer.php")
    Call<EnableProresponse> enabledealer(@Query("user_id") String user_id);

    /**
     * Only user_id is sent. WhyUpgradePro calls this after a consumed purchase and treats status
     * code "1" in the reply as success.
     */
    @POST("enable_pro.php")
    Call<EnableProresponse> enablepro(@Query("user_id") String user_id);

    @POST("forget_password.php")
    Call<Forgot_response> forgot
            (@Query("email") String email
            );


    @POST("getChat.php")
    Call<ChattingResponse> get_chat(@Query("receiver_id") String receiver_id,
                                    @Query("sender_id") String sender_id,
                                    @Query("security_key") String security_key,
                                    @Query("car_id") String car_id);

    /**
     * Takes the same three ids that set_check sends along with type and dealer_status.
     */
    @POST("get_check.php")
    Call<CheckResponse> get_check(@Query("receiver_id") String receiver_id,
                                  @Query("dealer_id") String dealer_id,
                                  @Query("receiver_carid") String receiver_carid);
    /**
     * Same four parameters and reply type as getprice, but posted to a different path.
     */
    @POST("get_redbook_prices.php")
    Call<GetpriceResponse> get_new_prices(@Query("year") String year,
                                          @Query("make") String make,
                                          @Query("model") String model,
                                          @Query("trim") String trim);
    @POST("get_rating.php")
    Call<RatingResponse> get_rating(@Query("car_id") String car_id);

    @POST("get_prices.php")
    Call<GetpriceResponse> getprice(@Query("year") String year,
                                    @Query("make") String make,
                                    @Query("model") String model,
                                    @Query("trim") String trim);

    /**
     * sender_id is an int, so Retrofit sends its decimal text: 42 goes out as sender_id=42. The
     * other values are passed as given.
     */
    @POST("rating.php")
    Call<Simple_Response> give_rating(@Query("sender_id") int sender_id,
                                      @Query("car_id") String car_id,
                                      @Query("star") String star,
                                      @Query("comment") String comment,
                                      @Query("username") String username,
                                      @Query("security_key") String security_key);

    /**
     * car_status and message are sent as free strings, with the app version alongside.
     */
    @POST("hide_unhide.php")
    Call<SendEnquiry_response> hideunhideCar
            (@Query("appversion") String appversion,
             @Query("dealer_id") String dealer_id,
             @Query("security_key") String security_key,
             @Query("car_status") String car_status,
             @Query("message") String message);

    /**
     * Carries the target car_id and the caller's own dealer_car_id together with the offer
     * details. is_budget and is_email are strings, so these flags go out as whatever text the
     * caller passes.
     */
    @POST("like_unlike.php")
    Call<SendEnquiry_response> likeunlikeCarSearch
            (@Query("dealer_id") String dealer_id,
             @Query("car_id") String car_id,
             @Query("like_unlike") String like_unlike,
             @Query("security_key") String security_key,
             @Query("dealer_car_id") String dealer_car_id,
             @Query("offer_price") String offer_price,
             @Query("offer_type") String offer_type,
             @Query("is_budget") String is_budget,
             @Query("is_email") String is_email,
             @Query("appversion") String appversion);

    /**
     * The Java parameter secutyNumber is sent as securityno; only the annotation string reaches
     * the server.
     */
    @POST("varify.php")
    Call<Forgot_response> verifyAccount
            (@Query("security_key") String securityKey,
             @Query("email") String email,
             @Query("securityno") String secutyNumber);


    @POST("unblock_user.php")
    Call<ActiveResponse> unblock(@Query("user_id") String user_id,
                                @Query("blocked_user") String blocked_user);

    /**
     * Takes a filter set like checkCarExistSearch (make, price range, range, filter) plus
     * CHECK_DELETE and with_adds, and reads the reply as CarDetailsResponse.
     */
    @POST("undo_likes1.php")
    Call<CarDetailsResponse> undo_car(@Query("CHECK_DELETE") String CHECK_DELETE,
                                      @Query("dealer_id") String dealer_id,
                                      @Query("dealer_car_id") String dealer_car_id,
                                      @Query("make") String make,
                                      @Query("minprice") String minprice,
                                      @Query("maxprice") String maxprice,
                                      @Query("range") String range,
                                      @Query("with_adds") String with_adds,
                                      @Query("filter") String filter);

    /**
     * Posts to match.php with the same receiver, sender, key and car ids as get_chat.
     */
    @POST("match.php")
    Call<Simple_Response> unmatch(@Query("receiver_id") String receiver_id,
                                  @Query("sender_id") String sender_id,
                                  @Query("security_key") String security_key,
                                  @Query("car_id") String car_id);

    @POST("update_pro_settings.php")
    Call<ActiveResponse> update_pro_settings
            (@Query("user_id") String user_id,
             @Query("security_key") String security_key,
             @Query("lead_filetr") String lead_filetr);

    @POST("update_username.php")
    Call<EnableProresponse> update_username(@Query("id") String id,
                                           @Query("username") String username);
    /**
     * Sends the social account id and profile details to social_login.php and reads the reply as
     * FbResponse rather than Login_Response.
     */
    @POST("social_login.php")
    Call<FbResponse> uploadFbDetail
            (@Query("social_id") String social_id,
             @Query("email") String email,
             @Query("username") String username,
             @Query("device_token") String device_token,
             @Query("device_type") String device_type);

    @POST("view_adds.php")
    Call<SendEnquiry_response> viewAdds
            (@Query("add_id") String add_id,
             @Query("like_dislike") String like_dislike,
             @Query("security_key") String security_key);


    /**
     * user_id is an int here, unlike most calls, and is sent as its decimal text.
     */
    @POST("send_enquery.php")
    Call<SendEnquiry_response> sendEnquiry
            (@Query("name") String name,
             @Query("email") String email,
             @Query("postcode") String postcode,
             @Query("phone") String phone,
             @Query("comments") String comments,
             @Query("security_key") String security_key,
             @Query("user_id") int user_id);

    @POST("send_finance_request.php")
    Call<SendEnquiry_response> sendFinanceRequest
            (@Query("car_id") String car_id,
             @Query("user_car_id") String user_car_id,
             @Query("user_id") String user_id,
             @Query("rate") String rate,
             @Query("amount") String amount);
    @POST("emailChat.php")
    Call<EnableProresponse> send_email
            (@Query("receiver_id") String receiver_id,
             @Query("sender_id") String sender_id,
             @Query("car_id") String car_id);

    /**
     * Shares single_finance_request.php with send_finance_request. This version sends dealer_id as
     * a String and reads SendEnquiry_response; the other sends an int and reads Simple_Response.
     */
    @POST("single_finance_request.php")
    Call<SendEnquiry_response> popDataEmail
            (@Query("dealer_id") String dealer_id,
             @Query("email") String email,
             @Query("security_key") String security_key);

    @POST("single_finance_request.php")
    Call<Simple_Response> send_finance_request
            (@Query("security_key") String security_key,
             @Query("dealer_id") int dealer_id,
             @Query("email") String email);

    /**
     * One message per call, tied to a car id and tagged with the app version.
     */
    @POST("chat.php")
    Call<Simple_Response> send_message
            (@Query("message") String message,
             @Query("receiver_id") String receiver_id,
             @Query("sender_id") String sender_id,
             @Query("security_key") String security_key,
             @Query("car_id") String car_id,
             @Query("appversion") String appversion);


    /**
     * type and dealer_status are sent as given for the receiver, dealer and receiver car ids.
     */
    @POST("check.php")
    Call<Simple_Response> set_check(@Query("receiver_id") String receiver_id,
                                    @Query("dealer_id") String dealer_id,
                                    @Query("type") String type,
                                    @Query("dealer_status") String dealer_status,
                                    @Query("receiver_carid") String receiver_carid);

    @POST("select_search.php")
    Call<ShowAllModelResponse> showAllModel
            (@Query("security_key") String security_key);
    /**
     * Like login, the password is the only form field and goes in the body. device_type is an int
     * here, while login sends it as a String.
     */
    @FormUrlEncoded
    @POST("signup_user.php")
    Call<Login_Response> signup
            (@Query("security_key") String securitykey,
             @Query("username") String username,
             @Query("email") String email,
             @Field("password") String password,
             @Query("device_type") int device_type,
             @Query("device_token") String device_token
            );
    /**
     * Every search criterion is an optional query parameter; a null one is omitted.
     */
    @POST("allmodel.php")
    Call<Search_response> searchCar
            (@Query("security_key") String security_key,
             @Query("make") String make,
             @Query("model") String model,
             @Query("minprice") String minprice,
             @Query("maxprice") String maxprice,
             @Query("location") String location,
             @Query("keyword") String keyword,
             @Query("doors") String doors,
             @Query("seats") String seats
            );



    /**
     * Needs only the dealer id and security key.
     */
    @POST("reset_unlike.php")
    Call<SendEnquiry_response> resetCarSearch
            (@Query("dealer_id") String dealer_id,
             @Query("security_key") String security_key

            );

    @POST("app_rating.php")
    Call<ActiveResponse> rating(@Query("user_id") String user_id,
                                @Query("app_rating") String app_rating,
                                @Query("app_review") String app_review);

    /**
     * Reads the reply as Signup_response even though only an email is sent.
     */
    @POST("otp.php")
    Call<Signup_response> resend_otp(@Query("email") String email);


    /**
     * Same criteria as searchCar plus car_type, posted to a different path.
     */
    @POST("usermodel.php")
    Call<Search_response> searchUsedCar
            (@Query("security_key") String security_key,
             @Query("make") String make,
             @Query("model") String model,
             @Query("minprice") String minprice,
             @Query("maxprice") String maxprice,
             @Query("location") String location,
             @Query("keyword") String keyword,
             @Query("doors") String doors,
             @Query("seats") String seats,
             @Query("car_type") String car_type
            );

    /**
     * Takes the same parameters as searchUsedCar but posts to a different path.
     */
    @POST("new moidel.php")
    Call<Search_response> searchNewCar
            (@Query("security_key") String security_key,
             @Query("make") String make,
             @Query("model") String model,
             @Query("minprice") String minprice,
             @Query("maxprice") String maxprice,
             @Query("location") String location,
             @Query("keyword") String keyword,
             @Query("doors") String doors,
             @Query("seats") String seats,
             @Query("car_type") String car_type
            );


    /**
     * sender_id is an int, sent as decimal text, while receiver_id is a String.
     */
    @POST("report.php")
    Call<Simple_Response> report(@Query("receiver_id") String receiver_id,
                                 @Query("sender_id") int sender_id,
                                 @Query("security_key") String security_key,
                                 @Query("report") String report);

}

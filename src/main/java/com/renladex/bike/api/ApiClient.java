/*
 * Static gateway to the bike-sharing back end and to the login SDK's "system" host. It builds
 * request URLs from a base address and a path constant, adding the current session id where
 * needed, and sends every request through SDKApiClient. There are two calling styles. Callback
 * methods build a dedicated request object and queue it directly. Observable methods return cold
 * RxJava Observables: on subscribe they create an RXRequest, RxSessionIdRequest or
 * RxMultipartRequest and turn its callback into onNext, onError and onCompleted. Recharge, bill
 * payment and bike-photo upload chain several of these Observables, passing a server-issued order
 * string to a payment SDK or an uploaded file URL into a second request.
 */
package com.renladex.bike.api;

import android.app.Activity;
import android.util.Pair;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.AdGroupsRequest;
import com.renladex.bike.api.volleyrequest.ArticlesCategoryRequest;
import com.renladex.bike.api.volleyrequest.GetAccountTransactions;
import com.renladex.bike.api.volleyrequest.GetActivitiesRequest;
import com.renladex.bike.api.volleyrequest.GetBikesRequest;
import com.renladex.bike.api.volleyrequest.GetUserInfoRequest;
import com.renladex.bike.api.volleyrequest.PostBikeStationsRequest;
import com.renladex.bike.api.volleyrequest.PostMemberFeedbackRequest;
import com.renladex.bike.api.volleyrequest.PostPhotoLikeRequest;
import com.renladex.bike.api.volleyrequest.RXRequest;
import com.renladex.bike.api.volleyrequest.RentalPhotoRequest;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyrequest.RxMultipartRequest;
import com.renladex.bike.api.volleyrequest.RxSessionIdRequest;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyrequest.VersionRequest;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.AdResponse;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.api.volleyresponse.BillsInfoResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetDepositCardsResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.api.volleyresponse.MessageStatsResponse;
import com.renladex.bike.api.volleyresponse.PostBillsResponse;
import com.renladex.bike.api.volleyresponse.PostDepositResponse;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.api.volleyresponse.RechargeResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.api.volleyresponse.RideTicketResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Ads;
import com.renladex.bike.model.request.Appeal;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.BikeStation;
import com.renladex.bike.model.request.BikeTrack;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbackRestrictionRequest;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.model.request.MemberFeedback;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.request.TripRequest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.PayPalPay;
import com.renladex.bike.pay.WXPay;
import com.android.volley.Request;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApiClient {
    /**
     * Read once when the class is initialised, so setting the "bike.baseUrl" system property later
     * has no effect; the default applies when the property is absent.
     */
    private static final String BASE_URL = System.getProperty("bike.baseUrl", "https://m.bikeshare.example/bike/api");

    /**
     * Ads, articles, activities, versions, member files and messages are served from the SDK
     * client's system host, not from BASE_URL.
     */
    public static final String BASE_ADS_URL  = SDKApiClient.BASE_SYSTEM_URL;

    public static String getAdsAbsoluteUrl(String url) {
        return getAbsoluteUrl(BASE_ADS_URL, url);
    }

    public static String getActivitiesAbsoluteUrl(String url) {
        return getAbsoluteUrl(BASE_ADS_URL, url);
    }

    public static String getAbsoluteUrl(String url) {
        return getAbsoluteUrl(BASE_URL, url);
    }

    /**
     * Every path constant below begins with "/" because getAbsoluteUrl joins strings with no
     * separator; this overload resolves against BASE_URL.
     */
    public static String getAbsoluteUrlWithSessionId(String url) {
        return getAbsoluteUrlWithSessionId(BASE_URL, url);
    }

    public static String getAbsoluteUrlWithSessionId(String baseUrl, String url) {
        String requestUrl = getAbsoluteUrl(baseUrl, url);

        // The session id is read when the URL string is built, not when the request is sent, so an
        // Observable created before login and subscribed after it still carries the earlier value;
        // a null id becomes the text "null" through string concatenation.
        String sessionId = LoginLibrary.getInstance().getSessionId();
        // This opens the query string, so any later parameter must start with "&", as
        // requestGetDesposit does: BASE_URL + "/me/deposits?sessionId=S&id=D".
        requestUrl += "?sessionId=" + sessionId;

        return requestUrl;
    }

    /**
     * Turns a request model into query text by reflection over the fields declared on its runtime
     * class. Inherited fields are not visited, and the order is whatever getDeclaredFields
     * returns, which the JVM does not fix. Every pair starts with "&". Example: a=1, b={"x","y"},
     * c=null gives "&a=1&b=x&b=y", and a null model gives an empty string.
     */
    public static String getParams(RequestModel requestParams) {
        if (requestParams == null) return "";
        Class<? extends RequestModel> requestModelClass = requestParams.getClass();
        // Static fields declared on the class are visited too, since Field.get ignores the
        // instance argument for them.
        Field[] fields = requestModelClass.getDeclaredFields();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            try{
                String fieldName = fields[i].getName();
                // Null fields are left out entirely rather than sent as empty values.
                if(fields[i].get(requestParams) != null){
                    Object temp = fields[i].get(requestParams);
                    // An array becomes one repeated name=value pair per element, so a list
                    // parameter travels as several query entries with the same name.
                    if(temp.getClass().isArray()){
                        temp = (Object[]) temp;
                        for(Object tempObj : (Object[])temp){
                            stringBuilder.append("&").append(fieldName).append("=").append(String.valueOf(tempObj));
                        }
                    }else{
                        // Values are written with String.valueOf and are not URL-encoded, so "&",
                        // "=" or spaces inside a value reach the URL unchanged.
                        stringBuilder.append("&").append(fieldName).append("=").append(String.valueOf(fields[i].get(requestParams)));
                    }
                }
            }catch (IllegalAccessException e){
                // setAccessible is never called, so a field this class may not read, such as a
                // private one, throws IllegalAccessException; the stack trace is printed, that
                // field is skipped and the loop continues.
                e.printStackTrace();
            }

        }
        return stringBuilder.toString();
    }

    public static String getAbsoluteUrl(String baseUrl, String url) {
        // Plain concatenation: getAbsoluteUrl(BASE_ADS_URL, "/ads") is the system host followed
        // directly by "/ads", with no slash handling or encoding.
        return baseUrl + url;
    }

    /**
     * Both the callback methods and the three Observable builders queue their requests here, so
     * all of them go through the same SDKApiClient instance that cancel addresses by tag.
     */
    private static void performRequest(ApiRequest apiRequest) {
        SDKApiClient.getInstance().performRequest(apiRequest);
    }

    /**
     * Paths resolved against BASE_URL. In this class, every path beginning with "/me" is built
     * with getAbsoluteUrlWithSessionId.
     */
    public static final class ApiConstants {
        public static final String MEMBERS_GET_INFO = "/me";

        public static final String BIKES = "/bikes";

        public static final String SEASONTICKETS = "/seasonTickets";

        public static final String BIKE_TRACKS = "/me/bikeTracks";

        public static final String ACOUNTTRANSACTIONS = "/me/accountTransactions";

        public static final String ORDERS = "/me/orders";

        public static final String DEPOSIT_CARDS = "/depositCards";

        public static final String DEPOSIT = "/me/deposits";

        public static final String BILLS = "/bills";

        public static final String REFUND = "/me/refunds";

        public static final String RENTALBILLINGRULES = "/rentalBillingRules";

        public static final String TRIPSHARE = "/me/sharedtrip";

        public static final String FEEDBACK = "/me/feedbacks";

        public static final String FEEDBACKCATEGORIES = "/feedbackCategories";

        public static final String FEEDBACKRESTRICITIONS = "/me/feedbackRestrictions";

        public static final String APPSETTINGS = "/appsettings";

        public static final String BUSINESS_SCOPES = "/businessScopes";

        public static final String BIKE_STATIONS = "/bikestations";

        public static final String MESSAGE = "/Messages";


        public static final String REPORT_BIKE_ERROR = "/me/abnormities";
        public static final String RentalPhoto = "/me/rentalPhotos";
        public static final String APPEAL = "/me/appeals";
        public static final String BIKE_COMMAND = "/bikeCommands";
        public static final String PHOTO_LIKE = "/rentalPhotoLikes";

        public static final String RIDE_TICKET =  "/me/coupons";
    }


    /**
     * Paths resolved against BASE_ADS_URL. MEMBERFILE and ADS_MEMBER_FILES hold the same path.
     * SYSNOTICE is resolved through SDKApiClient.getBaseSystemUrl rather than getAbsoluteUrl.
     */
    public static final class AdsApiConstants {

        public static final String ADS_ARTICLES = "/Articles";
        public static final String ADS_ARTICLES_CATEGORIES = "/Articles/Categories";

        public static final String ADS = "/ads";
        public static final String ADS_GROUPS = "/AdGroups";
        public static final String ADS_KEYWORDS = "/Keywords";
        public static final String ACTIVITIES = "/Activities";

        public static final String MEMBERFILE = "/MemberFiles";
        public static final String MEMBER_FEEDBACK = "/MemberFeedbacks";

        public static final String ADS_VERSION = "/Versions/Latest";

        public static final String ADS_MEMBER_FILES = "/MemberFiles";

        public static final String SYSNOTICE = "/Messages";
    }

    /**
     * Base for shareable web pages, read once from the "bike.shareUrl" system property.
     */
    public static final String SHARE_URL = System.getProperty("bike.shareUrl", "https://m.bikeshare.example");

    /**
     * @param memberId 用户id
     * @return inviteUrl
     */
    public static String getInviteUrl(String memberId, String nickName){
        // Returns an empty string if encoding throws. The nickname is form-encoded as UTF-8, so
        // spaces become "+", while memberId is inserted as given. A null nickName is not checked
        // and makes URLEncoder.encode throw.
        String url = "";
        try {
            String enCodeNickName = URLEncoder.encode(nickName, "utf-8");
            // SHARE_URL is joined into the format pattern itself, and the two %s slots take
            // memberId and then the encoded name.
            url = String.format(SHARE_URL +  "/bike/signUp.html?inviterId=%s&nickName=%s", memberId, enCodeNickName);
        } catch (UnsupportedEncodingException ignored) {}
        return url;
    }

    public static String getTripUrl(String id, String sessionId){
        // Neither id nor sessionId is encoded before being placed in the query.
        return String.format(SHARE_URL + "/bike/trip.html?id=%s&sessionId=%s", id, sessionId);
    }

    public static final String H5_LIANDOU_URL = "http://mobile.points.example/html/Hybrid";

    /**
     * 获取H5页面地址
     */
    public static String getH5LiandouUrl() {
        String url = H5_LIANDOU_URL;
        // The application object appends its own extra query parameters to the fixed address;
        // which ones it adds is decided there.
        url = MainApplication.getApplication().appendExtraParams(url);

        return url;
    }

    // APP内嵌H5页面地址
    private static final String H5_BASE_URL = System.getProperty("bike.pagesUrl", "http://m.bikeshare.example");
    /**
     * Fixed in-app pages on H5_BASE_URL, read once from "bike.pagesUrl"; they differ only in the
     * adcode parameter and in the route after "#".
     */
    public static final String HOW_TO_PARK_URL = H5_BASE_URL + "/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=HowToParkGroupTab#/hot/adGroup";
    public static final String RIDE_AREA_DESCRIPTION_URL = H5_BASE_URL + "/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=RidingAreaExpl#/hot/ad";
    public static final String ABOUT_PORTAGE_URL = H5_BASE_URL + "/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=AboutPorterage#/hot/ad";
    public static final String MOBILE_CHARGE_URL = H5_BASE_URL + "/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=PhoneCharing#/hot/ad";

    /**
     * 取消请求任务
     */
    public static void cancel(Object tag) {
        // Cancels every queued request carrying this tag. Observable methods that pass new
        // Object() or null as the tag create requests no caller can name here, so those stop
        // delivering only when the subscriber unsubscribes and the callbacks drop their result.
        SDKApiClient.getInstance().cancelAll(tag);
    }

    public static void requestGetUserInfo(Object tag, ApiCallback<UserInfoResponse> apiCallback){
        // Callback style: the request object builds its own URL and parameters, and the result
        // goes to apiCallback rather than to an Observable.
        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(tag, apiCallback);
        performRequest(getUserInfoRequest);
    }


    public static Observable<UploadFileResponse> requestUploadImage(UploadImageRequest uploadImageRequest, List<File> listItems){

        // substring(1) drops the leading "&" that getParams puts before the first pair, so the
        // query reads "?name=value...". This needs getParams to return at least one pair, because
        // substring(1) on an empty string throws. The upload model is passed as the second model,
        // with null as the first and bSecurity false.
        return performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_MEMBER_FILES) + "?" +  getParams(uploadImageRequest).substring(1), null, uploadImageRequest, UploadFileResponse.class, false, listItems);
    }

    public static Observable<QuerySeasonTicketReponse> querySeasonTicket(){
        // needSession true sends the call through RxSessionIdRequest; the tag and the query model
        // are both null.
        return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETS), null, null, QuerySeasonTicketReponse.class);
    }

    public static Observable<PostSeasonTicksReponse> postSeasonTick(SeasonTick seasonTick){
        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETS), null, null, seasonTick, PostSeasonTicksReponse.class);
    }


    /**
     * One of two requestGetBikes overloads: this one takes coordinates and a kind and reports
     * through a callback, while the one below sends a Bike model as query data and returns an
     * Observable.
     */
    public static void requestGetBikes(Object tag, double latitude, double longitude, int kind, ApiCallback<GetBikesResponse> getBikesResponseApiCallback){
        GetBikesRequest getBikesRequest = new GetBikesRequest(tag, latitude, longitude, kind, getBikesResponseApiCallback);
        performRequest(getBikesRequest);
    }

    public static void requestActivities(Object tag, ApiCallback<ActivitiesResponse> activitiesResponseApiCallback, String url){
        GetActivitiesRequest getActivitiesRequest = new GetActivitiesRequest(tag, activitiesResponseApiCallback, url);
        performRequest(getActivitiesRequest);
    }

    public static Observable<GetBikesResponse> requestGetBikes(Object tag, Bike bike){
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKES);
        // Here the Bike model is the query model, while requestPostOrder and requestModifyOrder
        // send the same type as a body.
        return performRequestGET(true, url, tag, bike, GetBikesResponse.class);
    }

    public static Observable<GetBikesResponse> updateBike(Bike bike){
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKES);
        // The model is sent as the PUT body with a fresh tag object, so cancel cannot reach this
        // request.
        return performRequestPUT(true, url, new Object(), null, bike, GetBikesResponse.class);
    }


    public static Observable<FeedbackCategorieResponse> getFeedbackCategories(Object tag, FeedbackCategory feedbackCategory){
        String url = getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKCATEGORIES);
        // needSession is false, so the plain RXRequest is used even though the URL already carries
        // a sessionId parameter.
        return performRequestGET(false, url, tag, feedbackCategory, FeedbackCategorieResponse.class);
    }

    public static Observable<ResponseModel> feedback(Object tag, FeedbakRequest feedbakRequest){

        return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACK), tag, null, feedbakRequest, ResponseModel.class);
    }


    //上传自行车照片

    public static Observable<ResponseModel> uploadBike(UploadImageRequest uploadImageRequest, final RentalPhotoRequest rentalPhotoRequest, List<File> listItems){

        // Unlike requestUploadImage, the leading "&" from getParams is kept here, so the query
        // begins "?&". The photo record is posted only after the upload emits; an upload error
        // ends the chain before the second request.
        Observable<UploadFileResponse> upLoadFileObserver = performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_MEMBER_FILES) + "?" +  getParams(uploadImageRequest), null, uploadImageRequest, UploadFileResponse.class, false, listItems);

        return upLoadFileObserver.flatMap(new Func1<UploadFileResponse, Observable<ResponseModel>>() {

            @Override
            public Observable<ResponseModel> call (UploadFileResponse uploadFileResponse) {
                // The server-side URL of the uploaded file is written into the caller's
                // rentalPhotoRequest before the POST. That object is shared by every subscription,
                // so each new subscription overwrites the field.
                rentalPhotoRequest.url = uploadFileResponse.data.url;
                return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.RentalPhoto), new Object(), null, rentalPhotoRequest, ResponseModel.class);
            }
        });
    }


    // 修改消息状态至已读
    public static Observable<ResponseModel> putMessageRead(PutMessageRequest putMessageRequest){
        // The messages endpoint is resolved by the SDK client on its system host, and no sessionId
        // parameter is added, so the URL ends with a bare "?".
        String url =  SDKApiClient.getBaseSystemUrl(AdsApiConstants.SYSNOTICE);
        // The same object is passed as both the query model and the body.
        return performRequestPUT(true, url + "?", new Object(), putMessageRequest, putMessageRequest, ResponseModel.class );
    }



    /**
     * 请求禁止反馈
     */

    public static Observable<ResponseModel> feedbackRestrictions(FeedbackRestrictionRequest feedbackRestrictionRequest){
        String url = getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKRESTRICITIONS);
        return performRequestPOST(true, url, new Object(), null, feedbackRestrictionRequest, ResponseModel.class);
    }

    public static Observable<MessageResponse> getMessage(MessageRequest messageRequest){
        String url = SDKApiClient.getBaseSystemUrl(AdsApiConstants.SYSNOTICE);
        return performRequestGET(true, url + "?" , new Object(), messageRequest, MessageResponse.class);
    }

    public static Observable<MessageStatsResponse> getMessageStats(MessageRequest messageRequest){
        String url = SDKApiClient.getBaseSystemUrl(AdsApiConstants.SYSNOTICE);
        // Stats sit under the messages path: the request goes to ".../Messages/Stats?" with the
        // same MessageRequest as query data.
        return performRequestGET(true, url + "/Stats" + "?" , new Object(), messageRequest, MessageStatsResponse.class);
    }

    public static Observable<BikeCommandResponse> requestPostBikeCommand(BikeCommand bikeCommand){
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKE_COMMAND);
        return performRequestPOST(true, url, new Object(), null, bikeCommand, BikeCommandResponse.class);
    }

    public static void requestPostPhotoLike(Object tag, String photoId, ApiCallback<ResponseModel>  responseModelApiCallback){
        // Despite the variable name, this builds a photo-like request for photoId; the result goes
        // to the callback.
        PostPhotoLikeRequest getAppealRequest = new PostPhotoLikeRequest(tag, photoId, responseModelApiCallback);
        performRequest(getAppealRequest);
    }

    public static void requestPostAccountTransactions(Object tag, AccountKind accountKind, IncomeAndExpensesKind incomeAndExpensesKind,int skip, ApiCallback<AccountTransactionResponse> accountTransactionResponseApiCallback){
        GetAccountTransactions getAccountTransactions = new GetAccountTransactions(tag, accountKind, incomeAndExpensesKind, skip, accountTransactionResponseApiCallback);
        performRequest(getAccountTransactions);
    }

    public static Observable<PutAndPostOrderResponse> requestPostOrder(Object tag, Bike bike){
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ORDERS);
        // POST and PUT on the orders path send the Bike model as the body, while requestGetOrder
        // sends it as query data.
        return performRequestPOST(true, url, tag, null, bike, PutAndPostOrderResponse.class);
    }

    public static Observable<UserInfoResponse> getUserInfo() {
        return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO), new Object(), null, UserInfoResponse.class);
    }

    public static Observable<UserInfoResponse> modifyUserInfo(PutUserInfo putUserInfo) {
        return performRequestPUT(true, getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO), new Object(), null, putUserInfo, UserInfoResponse.class);
    }

    public static Observable<PutAndPostOrderResponse> requestModifyOrder(Object tag, Bike bike) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ORDERS);
        return performRequestPUT(true, url, tag, null, bike, PutAndPostOrderResponse.class);
    }

    public static Observable<AccountTransactionResponse> requestGetAccountTransaction(Object tag, AccountTransactionRequest requetModel) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ACOUNTTRANSACTIONS);
        return performRequestGET(true, url, tag, requetModel, AccountTransactionResponse.class);
    }

    public static Observable<GetOrderResponse> requestGetOrder(Object tag, Bike bike) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.ORDERS);
        return performRequestGET(true, url, tag, bike, GetOrderResponse.class);
    }


    public static Observable<RentalBillingRulesResponse> requestGetRentalBillingRules(Object tag, int rentalBillingRules) {
        // No session id is added, and the kind goes straight into the query; for example, kind 2
        // gives BASE_URL + "/rentalBillingRules?kind=2".
        String url = getAbsoluteUrl(ApiConstants.RENTALBILLINGRULES) + "?kind=" + rentalBillingRules;
        return performRequestGET(false, url, tag, null, RentalBillingRulesResponse.class);
    }

    public static Observable<GetDepositCardsResponse> requestGetDepositCards(Object tag) {
        // The URL has no sessionId parameter, but needSession true still sends the call through
        // RxSessionIdRequest.
        String url = getAbsoluteUrl(ApiConstants.DEPOSIT_CARDS);
        return performRequestGET(true, url, tag, null, GetDepositCardsResponse.class);
    }

    public static Observable<PostDepositResponse> requestPostDeposit(Object tag, Deposit deposit) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT);
        return performRequestPOST(true, url, tag, null, deposit, PostDepositResponse.class);
    }

    public static Observable<PostBillsResponse> requestPostBills(Object tag, Deposit deposit) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BILLS);
        return performRequestPOST(true, url, tag, null, deposit, PostBillsResponse.class);
    }



    public static Observable<RechargeResponse> requestGetDesposit(String depositId) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT);
        // The status lookup requestRecharhe runs after payment. "&id=" follows the "?sessionId="
        // query opened by getAbsoluteUrlWithSessionId.
        url += "&" + "id=" + depositId;
        return performRequestGET(true, url, new Object(), null, RechargeResponse.class);
    }

    public static Observable<ResponseModel> requestGetBills(String billsId) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BILLS);
        url += "&" + "id=" + billsId;
        // The declared element type is ResponseModel, while BillsInfoResponse.class is what the
        // request decodes, so callers see the base type unless they cast.
        return performRequestGET(true, url, new Object(), null, BillsInfoResponse.class );
    }

    public static Observable<PostRefundResponse> requestPostRefund(Object tag, Refund refund) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.REFUND);
        return performRequestPOST(true, url, tag, null, refund, PostRefundResponse.class);
    }

    public static Observable<ResponseModel> putTripShare(String tripId) {
        // A fresh TripRequest carries only the trip id in the PUT body.
        TripRequest tripRequest = new TripRequest();
        tripRequest.id = tripId;
        String url = getAbsoluteUrlWithSessionId(ApiConstants.TRIPSHARE);
        return performRequestPUT(true, url, new Object(), null, tripRequest, ResponseModel.class);
    }

    public static Observable<AppSettings> getAppSettings() {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.APPSETTINGS);
        // Both the tag and the query model are null, so this request cannot be cancelled by tag.
        return performRequestGET(true, url, null, null, AppSettings.class);
    }



   // 充值
    public static Observable<RechargeResponse>  requestRecharhe(final Activity context, final Deposit deposit) {
        // Runs in three stages: create the deposit on the server, hand its order string to the
        // payment SDK chosen by deposit.paymentMethod, then, on success, read the deposit back by
        // id. The Pair carries the deposit response past the payment step so the last stage still
        // has depositId. Emits one RechargeResponse or an error.
        return requestPostDeposit(new Object(), deposit)
                .flatMap(new Func1<PostDepositResponse, Observable<Pair<PostDepositResponse, Observable<Alipay.PayResult>>>>() {
                    @Override
                    public Observable<Pair<PostDepositResponse, Observable<Alipay.PayResult>>> call(PostDepositResponse postDepositResponse) {

                        Observable<Alipay.PayResult> payResultObservable = null;
                        // Alipay, WeChatApp and PayPal are the three methods given a payment
                        // observable here; all three produce the Alipay.PayResult type.
                        if (deposit.paymentMethod == Deposit.PaymentMehod.Alipay) {
                            payResultObservable = Alipay.createObservable(context, postDepositResponse.data.instructionString.orderString);
                        } else if (deposit.paymentMethod == Deposit.PaymentMehod.WeChatApp) {
                            payResultObservable = WXPay.createObservable(context, postDepositResponse.data.instructionString.orderString);
                        }else if (deposit.paymentMethod == Deposit.PaymentMehod.PayPal) {
                            payResultObservable = PayPalPay.createObservable(context, postDepositResponse.data.instructionString.orderString);
                        }

                        Pair<PostDepositResponse, Observable<Alipay.PayResult>> postDepositResponseObservablePair = new Pair<>(postDepositResponse, payResultObservable);
                        return Observable.just(postDepositResponseObservablePair);
                    }
                })
                .flatMap(new Func1<Pair<PostDepositResponse, Observable<Alipay.PayResult>>, Observable<RechargeResponse>>() {
                    @Override
                    public Observable<RechargeResponse> call(final Pair<PostDepositResponse, Observable<Alipay.PayResult>> postDepositResponseObservablePair) {
                        // The payment SDK is subscribed on a new thread and its result is observed
                        // on the main thread, so the follow-up deposit lookup is built and
                        // subscribed from the main thread.
                        return postDepositResponseObservablePair.second
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(new Func1<Alipay.PayResult, Observable<RechargeResponse>>() {
                                    @Override
                                    public Observable<RechargeResponse> call(Alipay.PayResult payResult) {
                                        if (payResult.isPaySuccess) {
                                            return requestGetDesposit(postDepositResponseObservablePair.first.data.depositId).flatMap(new Func1<RechargeResponse, Observable<RechargeResponse>>() {
                                                @Override
                                                public Observable<RechargeResponse> call(RechargeResponse responseModel) {
                                                    // If the deposit is still Pending after the SDK
                                                    // reported success, it becomes a ServiceThrowable
                                                    // with code 900 and the server's message, so
                                                    // subscribers get onError instead of a response they
                                                    // would have to re-check.
                                                    if (responseModel.data.status == RechargeResponse.Status.Pending) {
                                                        // 支付结果仍在处理中时按服务端错误返回
                                                        return Observable.error(new ServiceThrowable(responseModel.message, 900, ServiceThrowable.THROWABLERESON.SERVER));
                                                    } else {
                                                        return Observable.just(responseModel);
                                                    }
                                                }
                                            });
                                        } else{
                                            // An unsuccessful payment does not raise an error. It
                                            // emits a locally built response with success false
                                            // and the SDK's result text as its message, and no
                                            // server lookup is made.
                                            RechargeResponse responseModel = new RechargeResponse();
                                            responseModel.message = payResult.getResult();
                                            responseModel.success = false;

                                            return Observable.just(responseModel);
                                        }

                                    }
                                });
                    }
                });
    }




    // 支付账单
    public static Observable<ResponseModel>  requestBills(final Activity context, final Deposit deposit) {
        // Same three-stage shape as requestRecharhe but on the bills endpoint: the bill is posted
        // with the Deposit model, paid through the chosen SDK and, on success, read back by its
        // id.
        return requestPostBills(new Object(), deposit)
                .flatMap(new Func1<PostBillsResponse, Observable<Pair<PostBillsResponse, Observable<Alipay.PayResult>>>>() {
                    @Override
                    public Observable<Pair<PostBillsResponse, Observable<Alipay.PayResult>>> call(PostBillsResponse postDepositResponse) {

                        Observable<Alipay.PayResult> payResultObservable = null;
                        if (deposit.paymentMethod == Deposit.PaymentMehod.Alipay) {
                            payResultObservable = Alipay.createObservable(context, postDepositResponse.data.instructionString.orderString);
                        } else if (deposit.paymentMethod == Deposit.PaymentMehod.WeChatApp) {
                            payResultObservable = WXPay.createObservable(context, postDepositResponse.data.instructionString.orderString);
                        }else if (deposit.paymentMethod == Deposit.PaymentMehod.PayPal) {
                            payResultObservable = PayPalPay.createObservable(context, postDepositResponse.data.instructionString.orderString);
                        }

                        Pair<PostBillsResponse, Observable<Alipay.PayResult>> postDepositResponseObservablePair = new Pair<>(postDepositResponse, payResultObservable);
                        return Observable.just(postDepositResponseObservablePair);
                    }
                })
                .flatMap(new Func1<Pair<PostBillsResponse, Observable<Alipay.PayResult>>, Observable<ResponseModel>>() {
                    @Override
                    public Observable<ResponseModel> call(final Pair<PostBillsResponse, Observable<Alipay.PayResult>> postDepositResponseObservablePair) {
                        return postDepositResponseObservablePair.second
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(new Func1<Alipay.PayResult, Observable<ResponseModel>>() {
                                    @Override
                                    public Observable<ResponseModel> call(Alipay.PayResult payResult) {
                                        if (payResult.isPaySuccess) {
                                            // The bill id is turned into text for the query.
                                            // Unlike the recharge path, there is no Pending check,
                                            // so whatever the bill lookup returns is emitted as it
                                            // is.
                                            return requestGetBills(String.valueOf(postDepositResponseObservablePair.first.data.id));
                                        } else{
                                            ResponseModel responseModel = new ResponseModel();
                                            responseModel.message = payResult.getResult();
                                            responseModel.success = false;
                                            return Observable.just(responseModel);
                                        }

                                    }
                                });
                    }
                });
    }


    public static Observable<ResponseModel> requestPostBikeTrack(Object tag, BikeTrack bikeTrack) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKE_TRACKS);
        return performRequestPOST(true, url, tag, null, bikeTrack, ResponseModel.class);
    }

    public static void responsePostMemberFeedback(Object tag, MemberFeedback memberFeedback, ApiCallback<ResponseModel> loginResult) {
        PostMemberFeedbackRequest postMemberFeedbackRequest = new PostMemberFeedbackRequest(tag, memberFeedback, loginResult);
        performRequest(postMemberFeedbackRequest);
    }


    public static Observable<ResponseModel> requestPostAppeal(Object tag, Appeal appeal) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.APPEAL);
        return performRequestPOST(true, url, tag, null, appeal, ResponseModel.class);
    }

    public static void requestGetArticlesCategories(Object tag, ApiCallback<ArticlesCategory> responseModelApiCallback, String categoryTag) {
        ArticlesCategoryRequest getArticlesCategoryRequest = new ArticlesCategoryRequest(tag, responseModelApiCallback, categoryTag);
        performRequest(getArticlesCategoryRequest);
    }

    /**
     * Articles use the SDK's own ArticlesRequest, while categories use this package's request
     * class; both are queued the same way.
     */
    public static void requestGetArticles(Object tag, ApiCallback<Articles> responseModelApiCallback, String categoryId) {
        ArticlesRequest getArticlesRequest = new ArticlesRequest(tag, responseModelApiCallback, categoryId);
        performRequest(getArticlesRequest);
    }

    public static Observable<AdResponse> requestGetAdsObservable(Ads ads) {
        String url = getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS);
        // Unauthenticated GET on the system host. The URL ends in a bare "?", and the Ads model is
        // passed as query data.
        return performRequestGET(false, url + "?", null, ads, AdResponse.class);
    }


    public static void requestGetAdGroups(Object tag, ApiCallback<AdGroupsResponse>apiCallback, String adGroupCode) {
        AdGroupsRequest getADGroupsRequest = new AdGroupsRequest(tag, apiCallback, adGroupCode);
        performRequest(getADGroupsRequest);
    }

    public static Observable<AdGroupsResponse> requestGetAdGroupsObservable(AdGroup adGroup) {
        String url = getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_GROUPS);
        return performRequestGET(false, url + "?", null, adGroup, AdGroupsResponse.class);
    }

    public static Observable<VersionResponse> requestCheckVersionObservable(Version version) {
        String url = getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.ADS_VERSION);
        return performRequestGET(false, url + "?", null, version, VersionResponse.class);
    }

    @Deprecated
    public static void requestCheckVersion(Object tag, ApiCallback<VersionResponse> responseModelApiCallback, String platForm) {
        VersionRequest checkVersionRequest = new VersionRequest(tag, responseModelApiCallback, platForm);
        performRequest(checkVersionRequest);
    }

    public static Observable<BikeStationsResponse> requestGetBikeStations(BikeStation bikeStation) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKE_STATIONS);
        // Sent without session handling even though the URL carries sessionId; the POST to the
        // same path below uses needSession true.
        return performRequestGET(false, url, null, bikeStation, BikeStationsResponse.class);
    }

    public static Observable<BusinessScopesResponse> requestGetRideArea(String cityName) {
        // cityName is URL-encoded as UTF-8 before it is appended.
        String city = cityName;
        try {
            city = URLEncoder.encode(cityName, "utf-8");
        } catch (UnsupportedEncodingException ignored) {}
        // The city is form-encoded, so a space becomes "+"; if encoding throws, the raw name is
        // used instead.
        String url = getAbsoluteUrl(ApiConstants.BUSINESS_SCOPES) + "?city=" + city;
        return performRequestGET(false, url, null, null, BusinessScopesResponse.class);
    }

    public static Observable<ResponseModel> requestPostBikeStations(PostBikeStationsRequest postBikeStationsRequest) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.BIKE_STATIONS);
        return performRequestPOST(true, url, null, null, postBikeStationsRequest, ResponseModel.class);
    }

    public static Observable<ResponseModel> reportUnlockError(ReportBikeError bikeError) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.REPORT_BIKE_ERROR);
        return performRequestPOST(true, url, null, null, bikeError, ResponseModel.class);
    }
    
    public static Observable<RideTicketResponse> requestGetRideTicket(Object tag, RideTicketRequest rideTickRequest) {
        String url = getAbsoluteUrlWithSessionId(ApiConstants.RIDE_TICKET);
        return performRequestGET(true, url, tag, rideTickRequest, RideTicketResponse.class);
    }

    /**
     * needSession picks the request class: true uses RxSessionIdRequest and false uses the plain
     * RXRequest. GET never has a body. The raw Class and the unchecked generic let callers bind T
     * to any ResponseModel subtype, and nothing checks that cls matches T.
     */
    public static <T extends ResponseModel> Observable<T> performRequestGET(boolean needSession, final String url, Object tag, RequestModel requestModel, Class cls){
        if(needSession){
            return performRequestWithSession(Request.Method.GET, url, tag, requestModel, null, cls);
        }else{
            return performRequest(Request.Method.GET, url, tag, requestModel, null, cls);
        }

    }

    /**
     * POST keeps query data and body separate; every POST caller in this class passes null as the
     * query model and sends its data as the body.
     */
    public static <T extends ResponseModel> Observable<T> performRequestPOST(boolean needSession, final String url, Object tag, RequestModel requestModel, RequestModel body, Class cls){
        if(needSession){
            return performRequestWithSession(Request.Method.POST, url, tag, requestModel, body, cls);
        }else{
            return performRequest(Request.Method.POST, url, tag, requestModel, body, cls);
        }
    }

    /**
     * Same dispatch as POST; putMessageRead is the only caller here that passes one object as both
     * query model and body.
     */
    public static <T extends ResponseModel> Observable<T> performRequestPUT(boolean needSession, final String url, Object tag, RequestModel requestModel, RequestModel body, Class cls){
        if(needSession){
            return performRequestWithSession(Request.Method.PUT, url, tag, requestModel, body, cls);
        }else{
            return performRequest(Request.Method.PUT, url, tag, requestModel, body, cls);
        }
    }

    /**
     * @param url  http请求路径
     * @param requestModel 请求参数
     * @param cls   class 类型
     * @param <T>   ResponseModel 子类 对象
     */
    public static <T extends ResponseModel> Observable<T> performMultipartRequest(final String url, final RequestModel requestModel, final RequestModel requestModel2, final Class cls, final boolean bSecurity, final List listItems){
        // Cold Observable: the multipart request is built and queued only on subscribe, and each
        // subscription uploads listItems again. Unlike the two helpers below, it takes no tag, so
        // the upload cannot be cancelled by tag.
        Observable<T> loginResultObservable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {

                RxMultipartRequest request = new RxMultipartRequest(url, requestModel, requestModel2, cls, bSecurity, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {
                        // This is the only helper that prints the failure's stack trace; the
                        // subscriber gets a generic ClientThrowable with a fixed message instead
                        // of the original throwable.
                        throwable.printStackTrace();
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ClientThrowable("网络连接失败"));
                            subscriber.onCompleted();
                        }
                    }
                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String errorMsg) {
                        DebugLog.d(errorMsg);
                        if (!subscriber.isUnsubscribed()) {
                            // A status the server reports becomes a ServiceThrowable carrying the
                            // server text and status code, which lets callers tell server refusals
                            // apart from network failures.
                            subscriber.onError(new ServiceThrowable(errorMsg, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        // The isUnsubscribed check drops a late callback once the subscriber has
                        // gone; the response is cast to T without a check, relying on cls matching
                        // T.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext((T) responseModel);
                            subscriber.onCompleted();
                        }
                    }
                }, listItems);
                performRequest(request);
            }
        });
        return loginResultObservable;
    }

    /**
     * @param url  http请求路径
     * @param requestModel 请求参数
     * @param cls   class 类型
     * @param <T>   ResponseModel 子类 对象
     */
    public static <T extends ResponseModel> Observable<T> performRequestWithSession(final int requestMethod, final String url, final Object tag, final RequestModel requestModel, final RequestModel body, final Class cls){
        // Same callback-to-Observable bridge as performMultipartRequest, built on
        // RxSessionIdRequest and carrying a tag. Each subscription sends a new request, and
        // nothing is sent if the Observable is never subscribed.
        Observable<T> loginResultObservable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {

                RxSessionIdRequest request = new RxSessionIdRequest(tag, url, requestMethod, requestModel, body, cls, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {
                        // The transport failure's cause is dropped here: only a ClientThrowable
                        // with a fixed message reaches the subscriber, and nothing is printed.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ClientThrowable("网络连接失败"));
                            subscriber.onCompleted();
                        }
                    }
                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String errorMsg) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ServiceThrowable(errorMsg, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext((T) responseModel);
                            subscriber.onCompleted();
                        }
                    }
                });
                performRequest(request);
            }
        });
        return loginResultObservable;
    }

    /**
     * @param url  http请求路径
     * @param requestModel 请求参数
     * @param cls   class 类型
     * @param <T>   ResponseModel 子类 对象
     */
    public static <T extends ResponseModel> Observable<T> performRequest(final int requestMethod, final String url, final Object tag, final RequestModel requestModel, final  RequestModel body, final Class cls){
        // Same bridge for calls without session handling, built on RXRequest; the three Observable
        // helpers differ only in request class, and in the multipart helper's file list and
        // missing tag.
        Observable<T> loginResultObservable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {

                RXRequest request = new RXRequest(tag, url, requestMethod, requestModel, body, cls, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorMsg) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ClientThrowable("网络连接失败"));
                            subscriber.onCompleted();
                        }
                    }
                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String errorMsg) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new ServiceThrowable(errorMsg, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onSuccess(Map<String, String> headers, ResponseModel responseModel) {
                        // Each callback emits at most one item and then ends the stream, so
                        // subscribers can treat these Observables as single-value results.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext((T) responseModel);
                            subscriber.onCompleted();
                        }
                    }
                });
                performRequest(request);
            }
        });
        return loginResultObservable;
    }
}

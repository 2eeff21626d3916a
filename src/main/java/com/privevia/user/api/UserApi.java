/*
 * Sends requests to the server's user endpoints and hands the parsed answers to a caller-supplied
 * Callback. Each public method follows the same path: it builds a URL from USER_URL plus an
 * endpoint path, adds form parameters, calls send, then calls fetchApi with a TypeReference naming
 * the ApiResult payload type and an ApiCallback. That ApiCallback forwards onSuccess and onFail to
 * the caller's Callback. The login and password methods pass some or all fields through
 * Encryptor.encrypt and send them under names ending in _encrypt, while the other methods send
 * their values as given. The class keeps no per-call fields, so each call stands alone.
 */
package com.privevia.user.api;

import sdk.common.user.data.account.UserManager;
import app.common.base.context.AppContext;
import app.common.base.util.AppInfo;
import app.common.base.util.DeviceInfo;
import lib.sdk.base.util.Logger;

import com.alibaba.fastjson.TypeReference;
import com.privevia.assemble.security.crypto.Encryptor;
import com.privevia.network.api.smart.ApiCallback;
import com.privevia.network.api.smart.ApiResult;
import com.privevia.network.api.smart.SmartRequester;
import com.privevia.network.http.HttpRequest;
import com.privevia.user.api.domain.FeedbackDo;
import com.privevia.user.api.domain.UserDO;
import com.privevia.user.api.domain.UserShareDO;
import com.privevia.wechatlib.wxlogin.WxBasicUserInfo;

import java.io.File;
import java.util.List;

/**
 * Extends SmartRequester to inherit fetchApi, which every method here uses to turn a sent
 * HttpRequest into a typed ApiResult and report through an ApiCallback.
 */
public class UserApi extends SmartRequester {

    /**
     * Every endpoint URL in the class is this prefix plus a path segment, for example USER_URL +
     * "/sendSMS", so changing BASE_URL moves all user endpoints together.
     */
    public static final String USER_URL = ApiConfig.BASE_URL + "/user";

    // 通过微信登录用户
    public void loginByWechat(WxBasicUserInfo info, final Callback callback) {
        // The path carries a V2 suffix, which is part of the endpoint name the server exposes, so
        // it must match the server exactly.
        String url = USER_URL + "/loginByWechatV2";
        HttpRequest request = HttpRequest.create(url);
        // Device info is read from the application context and logged before it goes through
        // Encryptor, so the log holds the value as read while the request only carries the output
        // of Encryptor.encrypt.
        String deviceInfo = DeviceInfo.getInstance().getDeviceInfo(AppContext.getInstance().getContext());
        Logger.log("deviceInfo:"+deviceInfo);
        String deviceInfoSecurity = Encryptor.encrypt(deviceInfo);

        // In this login only device_info goes through Encryptor, and the WeChat union id and
        // profile fields are added under plain parameter names as the info object returns them.
        request.addParam("wxunionid", info.getUnionid());
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));

        request.addParam("nickname", info.getNickname());
        request.addParam("sex", info.getSex());
        request.addParam("address", info.getAddress());
        request.addParam("headimg", info.getHeadimgurl());

        request.addParam("app_name", AppInfo.getAppName(AppContext.getInstance().getContext()));
        request.addParam("channel", AppInfo.getChannel(AppContext.getInstance().getContext()));
        request.addParam("device_info", deviceInfoSecurity);

        // Every method in this class calls send and then fetchApi on the same request, and new
        // endpoints should follow the same order.
        request.send();
        // The empty anonymous subclass of fastjson's TypeReference keeps the full generic type
        // ApiResult<UserDO> at runtime, so the payload can be parsed into a UserDO; dropping the
        // braces would lose that type information.
        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                // The null check lets a caller pass no callback and ignore the outcome; the same
                // guard appears in every forwarding method in this class.
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code, String message) {
                // Failures arrive as onFail and reach the caller as onError, with the code and
                // message passed on unchanged.
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            // onResult is left empty here and in every other method, so the caller only ever hears
            // from onSuccess or onError.
            @Override
            public void onResult(ApiResult result) {
            }
        });
    }


    // 通过短信登录用户
    public void loginBySms(String phone, String smsCode, final Callback callback) {
        // Unlike the WeChat login, this one sends every parameter through Encryptor, including
        // package name, app name and channel, each under a name ending in _encrypt.
        String url = USER_URL + "/loginBySmsV4";
        HttpRequest request = HttpRequest.create(url);
        String deviceInfo = DeviceInfo.getInstance().getDeviceInfo(AppContext.getInstance().getContext());
        Logger.log("deviceInfo:"+deviceInfo);
        // 加密处理
        String phoneSecurity = Encryptor.encrypt(phone);
        // The SMS code is handled the same way as the phone number: it goes through
        // Encryptor.encrypt and only the result is added to the request.
        String smsCodeSecurity = Encryptor.encrypt(smsCode);
        String packageNameSecurity = Encryptor.encrypt(AppInfo.getPackageName(AppContext.getInstance().getContext()));
        String appNameSecurity = Encryptor.encrypt(AppInfo.getAppName(AppContext.getInstance().getContext()));
        String channelSecurity = Encryptor.encrypt(AppInfo.getChannel(AppContext.getInstance().getContext()));
        String deviceInfoSecurity = Encryptor.encrypt(deviceInfo);
        request.addParam("phone_encrypt", phoneSecurity);
        request.addParam("sms_code_encrypt", smsCodeSecurity);
        request.addParam("app_package_encrypt", packageNameSecurity);
        request.addParam("app_name_encrypt", appNameSecurity);
        request.addParam("channel_encrypt", channelSecurity);
        request.addParam("device_info_encrypt", deviceInfoSecurity);

        request.send();
        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }

    // 通过手机密码登录用户
    public void loginByPhonePassword(String phone, String password, final Callback callback) {
        // This follows the same steps as loginBySms, with the password taking the place of the SMS
        // code.
        String url = USER_URL + "/loginByPhonePassV4";
        String deviceInfo = DeviceInfo.getInstance().getDeviceInfo(AppContext.getInstance().getContext());
        Logger.log("deviceInfo:"+deviceInfo);
        // 加密处理
        String phoneSecurity = Encryptor.encrypt(phone);
        String passwordSecurity = Encryptor.encrypt(password);
        String packageNameSecurity = Encryptor.encrypt(AppInfo.getPackageName(AppContext.getInstance().getContext()));
        String appNameSecurity = Encryptor.encrypt(AppInfo.getAppName(AppContext.getInstance().getContext()));
        String channelSecurity = Encryptor.encrypt(AppInfo.getChannel(AppContext.getInstance().getContext()));
        String deviceInfoSecurity = Encryptor.encrypt(deviceInfo);

        // The request is created after all values have gone through Encryptor; this order is
        // harmless because addParam is only called once the request exists.
        HttpRequest request = HttpRequest.create(url);
        request.addParam("phone_encrypt", phoneSecurity);
        request.addParam("password_encrypt", passwordSecurity);
        request.addParam("app_package_encrypt", packageNameSecurity);
        request.addParam("app_name_encrypt", appNameSecurity);
        request.addParam("channel_encrypt", channelSecurity);
        request.addParam("device_info_encrypt", deviceInfoSecurity);

        request.send();
        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }


    public void loginByOneKey(String phoneToken, final Callback callback) {
        // The one-key login sends phone_token as given and, like the WeChat login, passes only
        // device info through Encryptor.
        String url = USER_URL + "/loginByOneKeyV2";
        HttpRequest request = HttpRequest.create(url);
        String deviceInfo = DeviceInfo.getInstance().getDeviceInfo(AppContext.getInstance().getContext());
        Logger.log("deviceInfo:"+deviceInfo);
        // 加密处理
        String deviceInfoSecurity = Encryptor.encrypt(deviceInfo);

        request.addParam("phone_token", phoneToken);
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));
        request.addParam("app_name", AppInfo.getAppName(AppContext.getInstance().getContext()));
        request.addParam("channel", AppInfo.getChannel(AppContext.getInstance().getContext()));
        request.addParam("device_info", deviceInfoSecurity);

        request.send();
        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }

    /**
     * Result interface shared by all methods. onSuccess receives the parsed payload, which sendSms
     * always sets to null, and onError receives the code and message from ApiCallback.onFail.
     * Methods that take the raw Callback type hand the payload on as an Object, so callers must
     * cast it themselves.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onError(int code, String message);
    }

    public void modifyPassword(int userId, String phone, String sms_code, String password, final Callback callback) {
        // This password change is the one modify method that encrypts its fields; modifyPhone and
        // modifyUserInfo send theirs as given.
        String url = USER_URL + "/modPasswordV4";
        HttpRequest request = HttpRequest.create(url);
        // 加密处理
        String userIdSecurity = Encryptor.encrypt(String.valueOf(userId));
        // The user id was first turned into its decimal text, so 42 becomes "42" before
        // encryption, and the phone, SMS code and password are each encrypted separately.
        String phoneSecurity = Encryptor.encrypt(phone);
        String sms_codeSecurity = Encryptor.encrypt(sms_code);
        String passwordSecurity = Encryptor.encrypt(password);


        request.addParam("user_id_encrypt", userIdSecurity);
        request.addParam("phone_encrypt", phoneSecurity);
        request.addParam("sms_code_encrypt", sms_codeSecurity);
        request.addParam("password_encrypt", passwordSecurity);
        request.send();
        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<UserDO> result) {
            }
        });
    }



    /**
     * Here the user id, phone and SMS code are added under plain names, with the id converted by
     * String.valueOf, so 7 is sent as "7".
     */
    public void modifyPhone(int userId, String phone, String sms_code, final Callback callback) {
        String url = USER_URL + "/modPhoneV2";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", String.valueOf(userId));
        request.addParam("phone", phone);
        request.addParam("sms_code", sms_code);
        request.send();
        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<UserDO> result) {
            }
        });
    }



    /**
     * mod_type chooses which profile field the server changes and mod_value carries the new value;
     * both are sent unchanged, and the reply is parsed as an updated UserDO.
     */
    public void modifyUserInfo(int userId, String modType, String modValue, final Callback callback) {
        String url = USER_URL + "/modUserInfo";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", String.valueOf(userId));
        request.addParam("mod_type", modType);
        request.addParam("mod_value", modValue);
        request.send();
        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<UserDO> result) {
            }
        });
    }



    /**
     * Sends the user id with the current package name, because the feedback calls are scoped to
     * the installed app as well as the user.
     */
    public void updateFeedbackStatus(int userId, final Callback<Object> callback) {
        String url = USER_URL + "/updateFeedbackStatus";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", String.valueOf(userId));
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));
        request.send();
        fetchApi(request, new TypeReference<ApiResult<Object>>() {
        }, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                // A null payload is replaced with the boxed Integer 0, so on success the caller
                // never receives null from this method.
                if (obj == null) {
                    obj = 0;
                }

                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<Object> result) {
            }
        });
    }

    /**
     * Asks for the number of unread feedback items for this user in this app, and parses the
     * payload as an Integer.
     */
    public void featchUnreadFeedbackCount(int userId, final Callback<Integer> callback) {
        String url = USER_URL + "/featchUserUnreadFeedback";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", String.valueOf(userId));
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));

        request.send();
        fetchApi(request, new TypeReference<ApiResult<Integer>>() {
        }, new ApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer obj) {
                // A missing count becomes 0, so if the server returns success with no data, the
                // caller gets 0 instead of null and can compare it directly.
                if (obj == null) {
                    obj = 0;
                }

                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<Integer> result) {
            }
        });
    }



    /**
     * The list type is kept in the TypeReference so that each element is parsed as a FeedbackDo;
     * unlike the count method, no value is substituted if the data is null.
     */
    public void featchAllFeedback(int userId, final Callback<List<FeedbackDo>> callback) {
        String url = USER_URL + "/featchUserAllFeedback";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", String.valueOf(userId));
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));

        request.send();
        fetchApi(request, new TypeReference<ApiResult<List<FeedbackDo>>>() {
        }, new ApiCallback<List<FeedbackDo>>() {
            @Override
            public void onSuccess(List<FeedbackDo> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<List<FeedbackDo>> result) {
            }
        });
    }


    /**
     * Unlike most methods here, the user id comes in as a String and is added without conversion,
     * together with the phone number and package name.
     */
    public void fetchUserShare(String userId, String phone, final Callback<UserShareDO> callback) {
        String url = USER_URL + "/fetchUserShare";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", userId);
        request.addParam("user_phone", phone);
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));

        request.send();
        fetchApi(request, new TypeReference<ApiResult<UserShareDO>>() {
        }, new ApiCallback<UserShareDO>() {
            @Override
            public void onSuccess(UserShareDO data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }


    /**
     * Feedback carries both app_name and app_package, so the server gets the app's display name
     * along with its package identifier.
     */
    public void submitFeedback(int userId, String nickname, String feedback, final Callback callback) {
        String url = USER_URL + "/feedback";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", String.valueOf(userId));
        request.addParam("nickname", nickname);
        request.addParam("feedback", feedback);
        request.addParam("app_name", AppInfo.getAppName(AppContext.getInstance().getContext()));
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));

        request.send();
        fetchApi(request, new TypeReference<ApiResult<Object>>() {
        }, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<Object> result) {
            }
        });
    }


    /**
     * The login type, union id, phone and password are all added under plain names exactly as
     * passed, along with the user id as decimal text and the package name.
     */
    public void deleteAccount(int userId, String type, String unionId, String phone, String password, final Callback callback) {
        String url = USER_URL + "/delAccount";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", String.valueOf(userId));
        request.addParam("login_type", type);
        request.addParam("wxunionid", unionId);
        request.addParam("phone", phone);
        request.addParam("password", password);
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));
        request.send();

        // The payload is parsed as a plain Object and passed on without being inspected.
        fetchApi(request, new TypeReference<ApiResult<Object>>() {
        }, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult<Object> result) {
            }
        });
    }

    /**
     * Only the phone number and package name are sent, as given; the code itself is delivered
     * outside the app.
     */
    public void sendSms(String phone, final Callback callback) {
        String url = USER_URL + "/sendSMS";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("phone", phone);
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));
        request.send();
        fetchApi(request, new TypeReference<ApiResult<Object>>() {
        }, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // null is passed on whatever the payload was, so callers can only learn that
                    // the SMS request succeeded, not any data returned with it.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }

    /**
     * The image goes in as a file part named head_img, with fileName as its file name, beside the
     * ordinary user_id parameter.
     */
    public void uploadHeadImage(File file, String fileName, final Callback<UserDO> callback) {
        String url = USER_URL + "/uploadHeadimg";
        HttpRequest request = HttpRequest.create(url);
        request.addFile("head_img", file, fileName);
        // The user id is taken from UserManager's current user, not from a parameter, so
        // getCurrentUser must return a non-null user, or reading .id throws a NullPointerException
        // before anything is sent.
        request.addParam("user_id", String.valueOf(
                UserManager.getInstance().getCurrentUser().id));
        request.send();

        fetchApi(request, new TypeReference<ApiResult<UserDO>>() {
        }, new ApiCallback<UserDO>() {
            @Override
            public void onSuccess(UserDO user) {
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }

    /**
     * The payout name and account go under the cash_alipay_name and cash_alipay_account keys, and
     * the user id is sent as the String it arrives as.
     */
    public void requestCash(String userId, String name, String account, final Callback<Object> callback) {
        String url = USER_URL + "/cashRequest";
        HttpRequest request = HttpRequest.create(url);
        request.addParam("user_id", userId);
        request.addParam("cash_alipay_name", name);
        request.addParam("cash_alipay_account", account);
        request.addParam("app_package", AppInfo.getPackageName(AppContext.getInstance().getContext()));
        request.send();
        fetchApi(request, new TypeReference<ApiResult<Object>>() {
        }, new ApiCallback<Object>() {

            // In this anonymous class onFail is declared before onSuccess; the order of the
            // overrides has no effect, and both forward to the caller just as in the other
            // methods.
            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }

}

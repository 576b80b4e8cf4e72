/*
 * Keeps one shared login session for the app and sends account login and SMS-code requests through
 * SocketConnect. Each public call first checks the network, then builds a request from its
 * arguments, the in-memory session in accountData or a saved password, and hands it to
 * SocketConnect with a callback. The older methods call connect directly and report elapsed time
 * to HiidoHelper. The Login* and GetSMSCode* methods build UdbLoginReq2 or UdbSendSmsReq2 and
 * start a new thread per request through RequestRunner. Login results come back through
 * accountMemory or accountMemory2, which replace the session, restore cached uids and write the
 * account to DbUtils. init(Context) must run before any other call, because accountData and
 * clientCenter stay null until it does.
 */
package com.yy.android.udbopensdk;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IAccountBackListener;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.client.ClientCenter;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.connect.SocketConnect;
import com.yy.android.udbopensdk.connect.request.ExchangeOtpcodeReq;
import com.yy.android.udbopensdk.connect.request.UdbGetPicReq;
import com.yy.android.udbopensdk.connect.request.UdbLoginReq;
import com.yy.android.udbopensdk.connect.request.UdbLoginReq2;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq2;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OpenUdbSdk {
    /**
     * The enum's only constant, so every caller shares the single set of session fields declared
     * below.
     */
    INSTANCE;
    private static final String TAG = "OpenUdbSdk";
    /**
     * Set by init, which also hands it to DbUtils, ClientCenter and HiidoHelper; getContext
     * returns it as is.
     */
    private Context context;
    /**
     * The current session. init starts it as an empty AccountData, and accountMemory or
     * accountMemory2 replace it whole whenever a result carries an AccountData with a non-empty
     * account name. The step-two, SMS and dynamic-token methods read their account, password, uid
     * and access token from it.
     */
    private AccountData accountData;
    /**
     * Accounts from other apps, as decrypted by getOtherLoginList; empty until that has run.
     * Password lookups by account name search it before the database, and fastLogin searches only
     * this list.
     */
    private List<AccountData> otherAppAccountList = new ArrayList<>();
    /**
     * Created in init with the context; getAccountList asks it for other apps' accounts.
     */
    private ClientCenter clientCenter;
    /**
     * Maps an account name to the last positive uid seen for it, so a later result for the same
     * name whose uid is 0 or less can get that uid back. Held only in memory and lost when the
     * process ends.
     */
    private Map<String, Long> uidMap = new HashMap<>();
    /**
     * Time of the last SMS request that reached onResult. It starts at 0, so the first request is
     * never held back by the one-minute limit.
     */
    private long preSendSmsMills;
    /**
     * The last non-empty callbackData a LoginAck2 returned. Any request whose caller passes null
     * or empty callbackData sends this value instead.
     */
    private String callbackData = ""; // 回调数据

    /**
     * Must come before every other call. DbUtils is set up first so that saved accounts can be
     * read, then the session is reset to an empty AccountData, and only then are ClientCenter and
     * HiidoHelper created. Calling it again does all of this again and drops the login held in
     * memory.
     */
    public void init(Context context) {
        this.context = context;
        DbUtils.init(context);
        accountData = new AccountData();
        init();
        HiidoHelper.INSTANCE.init(context);
    }

    private void init() {
        // Replaces any earlier ClientCenter, so the client used by getOtherLoginList is always the
        // one built from the latest context.
        clientCenter = new ClientCenter(context);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 静态 密码登录
     * @param uname 用户名（手机 邮箱 yy号）
     * @param pwd 密码
     * @param listener 回调
     */
    public void staticLogin(String uname,final String pwd,final OnResultListener listener){
        // null jump arrays mean no jump appids or session ids are put on the request.
        staticLogin(uname,pwd,null,null,listener);
    }

    /**
     * 静态 密码登录
     * @param uname 用户名（手机 邮箱 yy号）
     * @param pwd 密码
     * @param jumpAppids  跳转的appid
     * @param jumpSessionids  跳转的 sessionid
     * @param listener 回调
     */
    public void staticLogin(String uname, final String pwd, String[] jumpAppids,String[] jumpSessionids, final OnResultListener listener){
     // checkNetWorkFail has already reported an offline network to the listener, so the rest of
     // the work happens only when it returns false.
     if(!checkNetWorkFail(listener)){
         final UdbLoginReq params =new UdbLoginReq();
         params.setUser(uname);
         // Stt 0 marks the static token as the password of the named account; the ticket path and
         // the access-token paths below use 1 with a uid instead. Login type 0 with no dynamic
         // token makes this a plain first-step login.
         params.setStt((short) 0);
         params.setStaticToken(pwd);
         params.setLoginType((short)0);
         params.setDynamicToken(null);
         if(jumpAppids!=null){
             params.setJumpAppids(jumpAppids);
         }
         if(jumpSessionids!=null){
             params.setJumpSession(jumpSessionids);
         }
         // start is taken just before connect, so the time given to HiidoHelper in both callbacks
         // covers the whole round trip.
         final long start=System.currentTimeMillis();
         SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
             @Override
             public void onResult(final IUdbResult iUdbResult, final Object obj) {
                 HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult,System.currentTimeMillis()-start, "NOPICSTATICLOGIN");
                 // Runs before the listener, so the session, uidMap and database are already
                 // updated when the caller reacts to the result.
                 accountMemory(iUdbResult,obj);
                 if(listener!=null){
                     listener.onResult(iUdbResult);
                 }
             }
             @Override
             public void onFail(final String failMsg) {
                 // A failure has no result object, so null is passed together with the EXCEPTION
                 // label and the failure message.
                 HiidoHelper.INSTANCE.StaticLoginFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, "NOPICSTATICLOGIN");
                 if(listener!=null){
                     listener.onFail(failMsg);
                 }
             }
         });
     }
    }

    /**
     * yy 一点通接入 uid+OpenID 换 otp
     * @param yyuid yyuid
     * @param accessToken openid
     * @param jumpAppids  跳转的appid
     * @param jumpSessionids  跳转的 sessionid
     * @param listener  回调
     */
    public void ExchangeOtpcodeByAccessToken(final long yyuid,final String accessToken, String[] jumpAppids,String[] jumpSessionids,final OnResultListener listener){
     if(!checkNetWorkFail(listener)){
         final ExchangeOtpcodeReq  params = new ExchangeOtpcodeReq();
         params.setAccessToken(accessToken);
         // The current milliseconds, as text, serve as the request context. The result is only
         // forwarded; accountMemory is not called, so the session and database stay as they were.
         params.setContext(""+System.currentTimeMillis());
         params.setuYyuid(yyuid);
         if(jumpAppids!=null){
             params.setJumpAppids(jumpAppids);
         }
         if(jumpSessionids!=null){
             params.setJumpSession(jumpSessionids);
         }
         SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
             @Override
             public void onResult(final IUdbResult iUdbResult, final Object obj) {
                 if(listener!=null){
                     listener.onResult(iUdbResult);
                 }
             }
             @Override
             public void onFail(final String failMsg) {
                 if(listener!=null){
                     listener.onFail(failMsg);
                 }
             }
         });
     }
    }

    /**
     * 静态 app 使用ticket登录
     * @param yyuid yyuid
     * @param ticket ticket
     * @param jumpAppids 跳转的appid
     * @param jumpSessionids 跳转的 sessionid
     * @param listener 回调
     */
    public void staticLoginByticket(String yyuid, final String ticket, String[] jumpAppids,String[] jumpSessionids,final OnResultListener listener){
        if(!checkNetWorkFail(listener)){
            final UdbLoginReq params =new UdbLoginReq();
            params.setUser(yyuid);
            params.setStt((short) 1);
            // The string ticket passes through the native encoder before it is sent, while the
            // byte[] overload sends its bytes unchanged. Calling that overload with
            // GetTicketBytes(ticket) therefore builds the same request. getBytes uses the
            // platform's default charset.
            byte[] sticket = toEncodeTicket(ticket.getBytes()) ;
            params.setStaticTicket(sticket);
            params.setLoginType((short)0);
            params.setDynamicToken(null);
            if(jumpAppids!=null){
                params.setJumpAppids(jumpAppids);
            }
            if(jumpSessionids!=null){
                params.setJumpSession(jumpSessionids);
            }
            final long start=System.currentTimeMillis();
            SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                @Override
                public void onResult(final IUdbResult iUdbResult, final Object obj) {
                    HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult,System.currentTimeMillis()-start, "NOPICSTATICLOGIN");
                    accountMemory(iUdbResult,obj);
                    if(listener!=null){
                        listener.onResult(iUdbResult);
                    }
                }
                @Override
                public void onFail(final String failMsg) {
                    HiidoHelper.INSTANCE.StaticLoginFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, "NOPICSTATICLOGIN");
                    if(listener!=null){
                        listener.onFail(failMsg);
                    }
                }
            });
        }
    }

    /**
     * 静态 app 使用ticket登录
     * @param yyuid yyuid
     * @param ticket ticket
     * @param jumpAppids 跳转的appid
     * @param jumpSessionids 跳转的 sessionid
     * @param listener 回调
     */
    public void staticLoginByticket(String yyuid, final byte[] ticket, String[] jumpAppids,String[] jumpSessionids,final OnResultListener listener){
        if(!checkNetWorkFail(listener)){
            final UdbLoginReq params =new UdbLoginReq();
            params.setUser(yyuid);
            params.setStt((short) 1);
            // The bytes go out exactly as given, with no encoding step, so callers that hold a raw
            // ticket string should convert it with GetTicketBytes first.
            params.setStaticTicket(ticket);
            params.setLoginType((short)0);
            params.setDynamicToken(null);
            if(jumpAppids!=null){
                params.setJumpAppids(jumpAppids);
            }
            if(jumpSessionids!=null){
                params.setJumpSession(jumpSessionids);
            }
            final long start=System.currentTimeMillis();
            SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                @Override
                public void onResult(final IUdbResult iUdbResult, final Object obj) {
                    HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult,System.currentTimeMillis()-start, "NOPICSTATICLOGIN");
                    accountMemory(iUdbResult,obj);
                    if(listener!=null){
                        listener.onResult(iUdbResult);
                    }
                }
                @Override
                public void onFail(final String failMsg) {
                    HiidoHelper.INSTANCE.StaticLoginFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, "NOPICSTATICLOGIN");
                    if(listener!=null){
                        listener.onFail(failMsg);
                    }
                }
            });
        }

    }

    /**
     * 自动登录
     * @param name 用户名
     * @param listener 回调
     */
    public void staticLogin(String name,OnResultListener listener){
        // Looks up the saved password by exact account name: first in otherAppAccountList, taking
        // the first match, then through DbUtils. If neither has the name, the listener gets
        // accountName not exist. A match whose password is empty is still sent. The delegated
        // staticLogin checks the network again.
        if(!checkNetWorkFail(listener)){
            String pwd="";
            boolean isFind=false;
            if(otherAppAccountList!=null){
                for (AccountData account : otherAppAccountList) {
                    if(account!=null && account.getAccount().equals(name)){
                        pwd= account.getPwd();
                        isFind=true;
                        break;
                    }
                }
            }
            if(!isFind){
                AccountData tmp = DbUtils.getAccountDataByName(name);
                if(tmp!=null) {
                    pwd = tmp.getPwd();
                    isFind=true;
                }
            }
            if(isFind){
                staticLogin(name, pwd, listener);
            }else{
                if(listener!=null){
                    listener.onFail("accountName not exist");
                }
            }
        }

    }

    /**
     * 自动登录
     * @param name 用户名
     * @param jumpAppids 跳转的appid
     * @param jumpSessionids 跳转的 sessionid
     * @param listener 回调
     */
    public void  staticLogin(String name,String[] jumpAppids,String[] jumpSessionids, OnResultListener listener){
        // Same lookup order as the two-argument auto login, and the jump arrays are passed on
        // unchanged to the five-argument staticLogin.
        if(!checkNetWorkFail(listener)){
            String pwd="";
            boolean isFind=false;
            if(otherAppAccountList!=null){
                for (AccountData account : otherAppAccountList) {
                    if(account!=null && account.getAccount().equals(name)){
                        pwd= account.getPwd();
                        isFind=true;
                        break;
                    }
                }
            }
            if(!isFind){
                AccountData tmp = DbUtils.getAccountDataByName(name);
                if(tmp!=null){
                    pwd= tmp.getPwd();
                    isFind=true;
                }
            }
            if(isFind){
                staticLogin(name, pwd, jumpAppids,jumpSessionids,listener);
            }else{
                if(listener!=null){
                    listener.onFail("accountName not exist");
                }
            }
        }
    }

    /**
     * 静态登录第二步，打安全包成功后调用
     * @param dynamicStra  登录第一步返回的stratege,用于获取打包的json
     * @param jumpAppids  跳转的appid
     * @param jumpSessionids  跳转的 sessionid
     * @param dynamicToken  打包数据
     * @param listener 回调
     */
    public void staticVerification(final int dynamicStra,String[] jumpAppids,String[] jumpSessionids,DynamicToken dynamicToken,final OnResultListener listener){
        if(!checkNetWorkFail(listener)){
            // Step two needs the session left by an earlier login; when isLoginDataOK is false,
            // nothing is sent and the listener gets not login account.
            if(accountData.isLoginDataOK()){
                final UdbLoginReq params =new UdbLoginReq();
                LogUtil.e(TAG," dynamicLogin pic mode = %s",accountData.isStaticLogin());
                // A session from an account-name login resends the account and password with stt
                // 0. Any other session sends the uid as decimal text with the stored access token
                // and stt 1. The stt value also chooses the HiidoHelper label in both callbacks.
                if(accountData.isStaticLogin()){
                    params.setUser(accountData.getAccount());
                    params.setStt((short) 0);
                    params.setStaticToken(accountData.getPwd());
                    LogUtil.e(TAG,"account = %s",accountData.getAccount());
                }else{
                    params.setUser(String.valueOf(accountData.getYyUid()));
                    params.setStt((short) 1);
                    params.setStaticToken(accountData.getAccessToken());
                }
                // The strategy from step one is narrowed to short and sent together with the
                // packed dynamicToken. Login type stays 0 here, while dynamicLogin sends 1.
                params.setDynamicStra((short) dynamicStra);
                params.setLoginType((short)0);
                params.setDynamicToken(dynamicToken);
                if(jumpAppids!=null){
                    params.setJumpAppids(jumpAppids);
                }
                if(jumpSessionids!=null){
                    params.setJumpSession(jumpSessionids);
                }
                final long start=System.currentTimeMillis();
                SocketConnect.INSTANCE.connect(params,new ISocketCallBack() {
                    @Override
                    public void onResult(final IUdbResult iUdbResult, final Object obj) {
                        if(params.getStt()==0){
                            HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult,System.currentTimeMillis()-start, "PICSTATICLOGIN");
                        }else{
                            HiidoHelper.INSTANCE.StaticLoginSuccess(iUdbResult,System.currentTimeMillis()-start, "TOKENSTATICLOGIN");
                        }
                        accountMemory(iUdbResult,obj);
                        if(listener!=null){
                            listener.onResult(iUdbResult);
                        }
                    }

                    @Override
                    public void onFail(final String failMsg) {
                        if(params.getStt()==0){
                            HiidoHelper.INSTANCE.StaticLoginFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, "PICSTATICLOGIN");
                        }else{
                            HiidoHelper.INSTANCE.StaticLoginFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, "TOKENSTATICLOGIN");
                        }
                        if(listener!=null){
                            listener.onFail(failMsg);
                        }
                    }
                });
            }else{
                if(listener!=null){
                    listener.onFail(" not login account");
                }
            }
        }
    }

    /**
     * 静态登录第二步，打安全包成功后调用
     * @param dynamicStra  登录第一步返回的stratege,用于获取打包的json
     * @param dynamicToken  打包数据
     * @param listener 回调
     */
    public void staticVerification(int dynamicStra,DynamicToken dynamicToken,final OnResultListener listener){
       // Without jump data, both arrays are null and no jump fields are set.
       staticVerification(dynamicStra, null, null, dynamicToken, listener);
    }

    /**
     * 获取短信验证码
     * @param listener  回调
     */
    public void sendSMS(final OnResultListener listener){
        if(!checkNetWorkFail(listener)){
            final long currentMills=System.currentTimeMillis();
            // Refuses a second request within 60000 ms of the last successful one. Example: a
            // success at 1,000,000 and a call at 1,050,000 give a difference of 50,000, which is
            // refused; a call at 1,060,001 gives 60,001 and goes ahead.
            if(currentMills-preSendSmsMills<=60*1000){
                if(listener!=null)
                    listener.onFail("一分钟内只能发送一次");
            }else{
                // Needs a session; its credentials are chosen the same way as in
                // staticVerification, with stt 0 for an account and password and stt 1 for a uid
                // and access token.
                if(accountData.isLoginDataOK()){
                    final  UdbSendSmsReq params= new UdbSendSmsReq();
                    if(accountData.isStaticLogin()){
                        params.setUser(accountData.getAccount());
                        params.setStt((short) 0);
                        params.setStaticToken(accountData.getPwd());
                    }else{
                        params.setUser(String.valueOf(accountData.getYyUid()));
                        params.setStt((short) 1);
                        params.setStaticToken(accountData.getAccessToken());
                    }
                    final long start=System.currentTimeMillis();
                    SocketConnect.INSTANCE.connect(params,new ISocketCallBack() {
                        @Override
                        public void onResult(final IUdbResult iUdbResult, final Object obj) {
                            if(params.getStt()==0){
                                HiidoHelper.INSTANCE.sendSMSSuccess(iUdbResult,System.currentTimeMillis()-start, "PICSTATICLOGIN");
                            }else{
                                HiidoHelper.INSTANCE.sendSMSSuccess(iUdbResult,System.currentTimeMillis()-start, "TOKENSTATICLOGIN");
                            }
                            // Only onResult moves the timestamp forward. A failure leaves it
                            // unchanged, so the user may retry at once.
                            preSendSmsMills=System.currentTimeMillis();
                            if(listener!=null)
                                listener.onResult(iUdbResult);
                        }

                        @Override
                        public void onFail(final String failMsg) {
                            if(params.getStt()==0){
                                HiidoHelper.INSTANCE.SendSMSFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, "PICSTATICLOGIN");
                            }else{
                                HiidoHelper.INSTANCE.SendSMSFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, "TOKENSTATICLOGIN");
                            }
                            if(listener!=null)
                                listener.onFail(failMsg);
                        }
                    });
                }else{
                    if(listener!=null)
                        listener.onFail("no login");
                }
            }
        }
    }

    /**
     * 刷新图形验证码
     * @param listener 回调
     */
    public void refreshIdentifyCode(final OnResultListener listener){
        if(!checkNetWorkFail(listener)){
            final UdbGetPicReq udbGetPicReq= new UdbGetPicReq();
            // strSeq is unique per call through the millisecond suffix, and the result is matched
            // against it below to reject a reply meant for another request.
            udbGetPicReq.strSeq = "test_udb"+System.currentTimeMillis();
            udbGetPicReq.uPicCodeType = 1;
            // Takes the uid from the current session without checking that a login has happened.
            udbGetPicReq.uYyuid = accountData.getYyUid();
            udbGetPicReq.strExtraData = "用户自定义数据，可以不填";
            final long start=System.currentTimeMillis();
            SocketConnect.INSTANCE.connect(udbGetPicReq,new ISocketCallBack() {
                @Override
                public void onResult(final IUdbResult iUdbResult, final Object obj) {
                    HiidoHelper.INSTANCE.refreshIdentifySuccess(iUdbResult,System.currentTimeMillis()-start);
                    LogUtil.e(TAG, " UdbGetPicReq onResult ");
                    // Only a GetPicCodeAck whose strSeq repeats this request's is passed to
                    // onResult, and a different strSeq becomes onFail. A null result, or one of
                    // any other type, reaches neither listener method.
                    if(iUdbResult != null && iUdbResult instanceof GetPicCodeAck) {
                        String strSeq_req = ((GetPicCodeAck) iUdbResult).strSeq;
                        if (strSeq_req.equals(udbGetPicReq.strSeq)) {
                            if (listener != null) {
                                listener.onResult(iUdbResult);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFail("strSeq not the same ");
                            }
                        }
                    }
                }
                @Override
                public void onFail(final String failMsg) {
                    HiidoHelper.INSTANCE.refreshIdentifyFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg);
                    if(listener!=null){
                        listener.onFail(failMsg);
                    }
                }
            });
        }
    }

    /**
     * 一点通登录/自动登录接入接口
     * @param dynamicStra 是否走防盗 是|否
     * @param jumpAppids  跳转的appid
     * @param jumpSessionids  跳转的 sessionid
     * @param dynamicToken 打包数据
     * @param listener 回调
     */
    public void dynamicLogin(final int dynamicStra, String[] jumpAppids,String[] jumpSessionids,DynamicToken dynamicToken,final OnResultListener listener){
        if(!checkNetWorkFail(listener)){
            // Like staticVerification, this depends on a prior session and fails with not login
            // account when isLoginDataOK is false.
            if(accountData.isLoginDataOK()){
                LogUtil.e(TAG," accountData.isLoginDataOK() = %s",accountData.isLoginDataOK());
                final UdbLoginReq params =new UdbLoginReq();
                LogUtil.e(TAG," dynamicLogin = %s",accountData.isStaticLogin());
                if(accountData.isStaticLogin()){
                    params.setUser(accountData.getAccount());
                    params.setStt((short) 0);
                    params.setStaticToken(accountData.getPwd());
                }else{
                    params.setUser(String.valueOf(accountData.getYyUid()));
                    params.setStt((short) 1);
                    params.setStaticToken(accountData.getAccessToken());
                }
                params.setDynamicStra((short) dynamicStra);
                // Login type 1 is what separates this request from staticVerification, which
                // otherwise builds the same fields.
                params.setLoginType((short)1);
                params.setDynamicToken(dynamicToken);
                if(jumpAppids!=null){
                    params.setJumpAppids(jumpAppids);
                }
                if(jumpSessionids!=null){
                    params.setJumpSession(jumpSessionids);
                }
                final long start=System.currentTimeMillis();
                SocketConnect.INSTANCE.connect(params,new ISocketCallBack() {
                    @Override
                    public void onResult(final IUdbResult iUdbResult, final Object obj) {
                        // The dynamic strategy number, as text, is the label reported to
                        // HiidoHelper.
                        HiidoHelper.INSTANCE.DynamicLoginSuccess(iUdbResult,System.currentTimeMillis()-start, params.getDynamicStra()+"");
                        //加入内存
                        accountMemory(iUdbResult,obj);
                        if(listener!=null){
                            listener.onResult(iUdbResult);
                        }
                    }

                    @Override
                    public void onFail(final String failMsg) {
                        HiidoHelper.INSTANCE.DynamicLoginFailure(null,System.currentTimeMillis()-start,"EXCEPTION",failMsg, params.getDynamicStra()+"");
                        if(listener!=null){
                            listener.onFail(failMsg);
                        }
                    }
                });
            }else{
                LogUtil.e(TAG," FIAL to run dynamicLogin ");
                if(listener!=null){
                    listener.onFail(" not login account");
                }
            }
        }
    }

    /**
     * 一点通登录/自动登录接入接口
     * @param dynamicStra 是否走防盗 是|否
     * @param dynamicToken 打包数据
     * @param listener 回调
     */
    public void dynamicLogin(int dynamicStra,DynamicToken dynamicToken,final OnResultListener listener){
        // Both jump arrays are null, so the request carries no jump fields.
        dynamicLogin(dynamicStra, null, null, dynamicToken, listener);
    }

    /**
     * 快速登录
     * @param yyUid 需要登录的用户uid
     * @param listener 回调
     */
    public void fastLogin(String yyUid,final OnResultListener listener){
        // The token is the getAccountInfo value of the first otherAppAccountList entry whose uid,
        // as decimal text, equals yyUid. If no entry matches, an empty token is still sent, so
        // getOtherLoginList should have filled the list first. No timing is reported for this
        // path.
        if(!checkNetWorkFail(listener)) {
            final UdbLoginReq params = new UdbLoginReq();
            params.setUser(yyUid);
            params.setLoginType((short) 0);
            params.setStt((short) 1);
            String staticToken = "";
            for (final AccountData account : otherAppAccountList) {
                if (account != null && String.valueOf(account.getYyUid()).equals(yyUid)) {
                    staticToken = account.getAccountInfo();
                    break;
                }
            }
            params.setStaticToken(staticToken);
            SocketConnect.INSTANCE.connect(params, new ISocketCallBack() {
                @Override
                public void onResult(final IUdbResult iUdbResult, final Object obj) {
                    LogUtil.e(TAG, " fastLogin  onResult ");
                    accountMemory(iUdbResult, obj);
                    if (listener != null) {
                        listener.onResult(iUdbResult);
                    }
                }

                @Override
                public void onFail(final String failMsg) {
                    LogUtil.e(TAG, "fastLogin  onFail = %s", failMsg);
                    if (listener != null) {
                        listener.onFail(failMsg);
                    }
                }
            });
        }
    }

    /**
     *  获取自己轻应用中登录列表，（用户名+lastLoginTime ）
     */
    public List<AccountData>  getSelfLoginList(){
        // Hands out copies holding only the name, last login type and last login time, so no
        // password or token read from the database leaves this method. It returns null when
        // DbUtils returns null.
        return  hideLoginSecret(DbUtils.getAccountDataList());
    }

    /** 删除自己轻应用所有数据库的账号数据 */
    public void clearDbAccount(){
        // Removes only stored rows; the in-memory session, uidMap and otherAppAccountList stay as
        // they are.
        DbUtils.clearAccount();
    }

    /**
     * 删除自己轻应用数据库的账号数据(指定账号)
     * @param uname  用户名（手机 邮箱 yy号）
     */
    public void clearDbAccount(String uname){
        // Removes the rows stored for this user name; a session for the same name stays in memory.
        DbUtils.remove(uname);
    }

    /**
     * 获取其他轻应用的登录列表（用户名+lastLoginTime）
     * @param listener 回调
     */
   public void getOtherLoginList(final IAccountBackListener listener) {
       // The decrypted list replaces otherAppAccountList and stays there for later password and
       // fastLogin lookups, while the listener sees only masked copies. The list is stored inside
       // the listener null check, so a null listener leaves the cached list as it was.
       getAccountList(new ITransferAccountBack() {
           @Override
           public void onSuc(final List<TransferAccount> list) {
                if (listener != null) {
                    otherAppAccountList = CommonUtils.decryptAccount(list);
                    listener.onSuc(hideLoginSecret(otherAppAccountList));
                }
           }
           @Override
           public void onFail(final int failCode) {
               if (listener != null) {
                   listener.onFail(failCode);
               }
           }
       });
    }

    /**
     * 获取登录账号信息
     * @return   if return null,is not login
     */
    public  AccountData getAccount(){
        // Returns a new object holding the name, last login type, last login time and uid, and
        // never the password or tokens. null means isLoginDataOK is false.
        AccountData data=null;
        if(accountData.isLoginDataOK()){
            data=new AccountData();
            data.accountName=accountData.getAccount();
            data.last_loginType=accountData.getLastLoginType();
            data.last_loginTime=accountData.getLastLoginTime();
            data.yyUid=accountData.getYyUid();
        }
        return data;
    }

    /**
     * 判断是否是登录状态
     * @return boolean true:isLogin
     */
    public boolean isLogin(){
        // Stricter than isLoginDataOK alone: a session with no access token counts as logged out.
        return accountData.isLoginDataOK() && !TextUtils.isEmpty(accountData.getAccessToken());
    }

    /**
     * 获取其他轻应用账号列表
     * @param iTransferAccountBack 回调
     */
    private void getAccountList(final ITransferAccountBack iTransferAccountBack) {
        // The result comes back asynchronously through the callback and is not stored here;
        // getOtherLoginList does the storing.
        clientCenter.getAccount(iTransferAccountBack);
    }

    /**
     *  隐藏敏感信息
     * @return 仅含 accountName、last_loginType、last_loginTime 的列表
     */
    private List<AccountData> hideLoginSecret(final List<AccountData> list){
        // null in gives null out, and an empty list gives an empty list. Each entry is a new
        // AccountData, so changing the result does not touch the source. Unlike getAccount, the
        // uid is not copied.
        List<AccountData> list1=null;
        if(list!=null){
            list1=new ArrayList<>();
            for (final AccountData accountDataTmp : list) {
                AccountData data=new AccountData();
                data.accountName=accountDataTmp.getAccount();
                data.last_loginType=accountDataTmp.getLastLoginType();
                data.last_loginTime=accountDataTmp.getLastLoginTime();
                list1.add(data);
            }
        }
        return list1;
    }

    /**
     * Used by the older login methods. Example: a login for alice returns uid 42, which goes into
     * uidMap; a later result for alice with uid 0 gets 42 filled back in before it becomes the
     * session.
     */
    private void accountMemory(final IUdbResult iUdbResult, final Object obj) {
        if(obj!=null && obj instanceof AccountData){
            String accountName=((AccountData) obj).getAccount();
            if(!TextUtils.isEmpty(accountName)){
                accountData=(AccountData)obj;
                LogUtil.e(TAG, " accountMemory setAccount = %s", accountData);
                if(accountData.getYyUid()>0){
                    uidMap.put(accountName,accountData.getYyUid());
                }else{
                    Long yyUid = uidMap.get(accountName);
                    if(yyUid!=null){
                        accountData.yyUid=yyUid;
                    }
                }
                // The session is replaced whatever the code, but only a LoginAck with resCode 0 is
                // written to the database. The account is inserted, then updateAllStatusExceptOne
                // is called with 1, the account name and 0.
                if(iUdbResult!=null && iUdbResult instanceof LoginAck){
                    LoginAck ack=(LoginAck)iUdbResult;
                    if(ack.resCode==0){
                        DbUtils.insert(accountData);
                        DbUtils.updateAllStatusExceptOne(1,accountName,0);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the network is unavailable, after telling the listener; callers go on only
     * when it returns false.
     */
    private boolean checkNetWorkFail(final OnResultListener listener){
        boolean isFail=false;
        if (!CommonUtils.isNetworkAvailable()) {
            LogUtil.e(TAG, "  NetWork unAvailable  ");
            if(listener!=null){
                listener.onFail(" NetWork unAvailable ");
            }
            isFail=true;
        }
        return isFail;
    }

    private byte[] toEncodeTicket(byte[] ticket)
    {
        // Passes the bytes to the native UdbProtoNative encoder and returns what it gives back.
        return UdbProtoNative.toEncodeTicket(ticket);
    }

    /**
     * Produces the same encoded bytes that staticLoginByticket(String, ...) sends, so its output
     * can be given to the byte[] overloads.
     */
    public byte[] GetTicketBytes(String ticket) {
        return toEncodeTicket(ticket.getBytes());
    }

    /**
     * Lets a request run off the calling thread. Each Login* and GetSMSCode* call wraps its
     * request and callback in a RequestRunner and starts a new Thread, so those methods return
     * before connect is called.
     */
    private final class RequestRunner implements Runnable {
        private ISocketParams req = null;
        private ISocketCallBack callback = null;
        public RequestRunner(ISocketParams _req, ISocketCallBack _callback) {
            req = _req;
            callback = _callback;
        }

        @Override
        public void run() {
            SocketConnect.INSTANCE.connect(req, callback);
        }
    }

    /**
     * Same name check and uid restoring as accountMemory, used by LoginCallBack for the
     * UdbLoginReq2 paths. It writes to the database only when the new session's loginType is 1 and
     * the result is a LoginAck2 whose resCode is 0, 1 or 2.
     */
    private void accountMemory2(final IUdbResult iUdbResult, final Object obj) {
        if(obj!=null && obj instanceof AccountData){
            String accountName=((AccountData) obj).getAccount();
            if(!TextUtils.isEmpty(accountName)){
                accountData=(AccountData)obj;
                LogUtil.e(TAG, " accountMemory2 setAccount = %s", accountData);
                if(accountData.getYyUid()>0){
                    uidMap.put(accountName, accountData.getYyUid());
                }else{
                    Long yyUid = uidMap.get(accountName);
                    if(yyUid!=null){
                        accountData.yyUid=yyUid;
                    }
                }
                if(accountData.loginType==1 && iUdbResult!=null && iUdbResult instanceof LoginAck2){
                    LoginAck2 ack = (LoginAck2)iUdbResult;
                    if(ack.resCode==0 || ack.resCode==1 || ack.resCode==2){
                        DbUtils.insert(accountData);
                        DbUtils.updateAllStatusExceptOne(1,accountName,0);
                    }
                }
            }
        }
    }

    /**
     * Sets preSendSmsMills on every result, including results for the ticket, account-info and OTP
     * methods, which skip the one-minute check themselves. Those results still start the 60-second
     * window that sendSMS and GetSMSCodeByPwd enforce.
     */
    private final class SendSMSCallBack implements ISocketCallBack {
        private OnResultListener listener = null;
        public SendSMSCallBack(OnResultListener _listener) {
            listener = _listener;
        }

        @Override
        public void onResult(final IUdbResult iUdbResult, final Object obj) {
            preSendSmsMills = System.currentTimeMillis();
            if(listener != null) {
                listener.onResult(iUdbResult);
            }
        }

        @Override
        public void onFail(final String failMsg) {
            if(listener != null) {
                listener.onFail(failMsg);
            }
        }
    }

    /**
     * Stores a non-empty callbackData from a LoginAck2 before updating the session, so the next
     * request sent without its own callbackData carries it. An empty or null value leaves the
     * stored one in place.
     */
    private final class LoginCallBack implements ISocketCallBack {
        private OnResultListener listener = null;
        public LoginCallBack(OnResultListener _listener) {
            listener = _listener;
        }

        @Override
        public void onResult(final IUdbResult iUdbResult, final Object obj) {
            if(iUdbResult instanceof LoginAck2) {
                String callbackString = ((LoginAck2)iUdbResult).callbackData;
                if(callbackString != null && !callbackString.isEmpty()) {
                    callbackData = callbackString;
                }
            }
            accountMemory2(iUdbResult, obj);
            if(listener != null) {
                listener.onResult(iUdbResult);
            }
        }

        @Override
        public void onFail(final String failMsg) {
            if(listener != null) {
                listener.onFail(failMsg);
            }
        }
    }

    /**
     * 密码登录
     * @param _user 账号
     * @param _password 密码（MD5）
     * @param _picId 验证码tReCodeId
     * @param _picCode 验证码tReCodeData
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithPassword(final String _user
            ,final String _password
            ,final String _picId
            ,final String _picCode
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        if(!checkNetWorkFail(listener)) {
            final UdbLoginReq2 req = new UdbLoginReq2();

            // A null or empty user stops the call here, after the network check: nothing is sent
            // and the listener is not called.
            if(_user==null || _user.isEmpty()) {
                return;
            }
            req.setUser(_user);
            req.setUserTokenType(1); // 使用帐号密码登录

            // A password given by the caller is used as is. Otherwise it is looked up by user
            // name, first in otherAppAccountList and then in the database, the same order the
            // auto-login methods use.
            String pwdString = null;
            if(_password!=null && !_password.isEmpty()) {
                pwdString = _password;
            } else {
                boolean isFind=false;
                if(otherAppAccountList!=null){
                    for (AccountData account : otherAppAccountList) {
                        if(account!=null && account.getAccount().equals(_user)){
                            pwdString= account.getPwd();
                            isFind=true;
                            break;
                        }
                    }
                }
                if(!isFind){
                    AccountData tmp = DbUtils.getAccountDataByName(_user);
                    if(tmp != null) {
                        pwdString = tmp.getPwd();
                    }
                }
            }
            // With no password from the caller and none saved, nothing is sent and the listener is
            // not called.
            if(pwdString==null || pwdString.isEmpty()) {
                return;
            }
            req.setUserToken(pwdString);

            // 验证码只在两项都有值时带上
            if(_picId!=null && !_picId.isEmpty()
                && _picCode!=null && !_picCode.isEmpty()) {
                req.setPicId(_picId); // 验证码tReCodeId
                req.setPicCode(_picCode); // 验证码tReCodeData
            }

            // The request carries no dynamic token; LoginWithDynamicToken covers that case.
            req.setDynamicTokenType(0); // 一般传 0 表示未使用动态口令登录
            // Unlike the older methods, an empty array counts as absent and is not set on the
            // request.
            if(_jumpAppids!=null && _jumpAppids.length > 0) {
                req.setJumpAppIds(_jumpAppids);
            }
            if(_jumpSessionids!=null && _jumpSessionids.length > 0) {
                req.setJumpSessionIds(_jumpSessionids);
            }

            // A caller value takes priority; otherwise the last callbackData echoed by a LoginAck2
            // is sent.
            if(_callbackData != null && !_callbackData.isEmpty()) {
                req.setCallbackData(_callbackData);
            } else {
                req.setCallbackData(callbackData);
            }

            // The request runs on a new thread, so this method returns at once. The result arrives
            // through LoginCallBack, which updates callbackData and the session before it calls
            // the listener.
            Thread t = new Thread(new RequestRunner(req, new LoginCallBack(listener)));
            t.start();
        }
    }

    /**
     * 密码登录
     * @param _user 账号
     * @param _password 密码（MD5）
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithPassword(final String _user
            ,final String _password
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        // The empty picture id and code fail the both-present check, so the request goes out
        // without them.
        LoginWithPassword(_user, _password, "", "", _jumpAppids, _jumpSessionids, _callbackData, listener);
    }

    /**
     * 密码登录
     * @param _user 账号
     * @param _password 密码（MD5）
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithPassword(final String _user
            ,final String _password
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Sends neither picture data nor jump data.
        LoginWithPassword(_user, _password, "", "", null, null, _callbackData, listener);
    }

    /**
     * 密码登录
     * @param _user 账号
     * @param _password 密码（MD5）
     * @param _picId 验证码tReCodeId
     * @param _picCode 验证码tReCodeData
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithPassword(final String _user
            ,final String _password
            ,final String _picId
            ,final String _picCode
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so only the picture data is added.
        LoginWithPassword(_user, _password, _picId, _picCode, null, null, _callbackData, listener);
    }

    /**
     * ticket 登录
     * @param _yyuid YY号
     * @param _ticket ticket
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithTicket(final long _yyuid
            ,final byte[] _ticket
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Unlike staticLoginByticket(String, ...), the ticket bytes are sent without the native
        // encoding step.
        if(!checkNetWorkFail(listener)) {
            final UdbLoginReq2 req = new UdbLoginReq2();

            // The uid is sent as a number instead of a user name, and type 2 tells the request to
            // read the ticket instead of a password.
            req.setYYuid(_yyuid); // YY号
            req.setUserTokenType(2); // 使用静态 ticket 登录
            req.setTicket(_ticket);
            req.setDynamicTokenType(0); // 一般传 0 表示未使用动态口令登录

            if(_jumpAppids!=null && _jumpAppids.length > 0) {
                req.setJumpAppIds(_jumpAppids);
            }
            if(_jumpSessionids!=null && _jumpSessionids.length > 0) {
                req.setJumpSessionIds(_jumpSessionids);
            }

            if(_callbackData != null && !_callbackData.isEmpty()) {
                req.setCallbackData(_callbackData);
            } else {
                req.setCallbackData(callbackData);
            }

            Thread t = new Thread(new RequestRunner(req, new LoginCallBack(listener)));
            t.start();
        }
    }

    /**
     * ticket 登录
     * @param _yyuid YY号
     * @param _ticket ticket
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithTicket(final long _yyuid
            ,final byte[] _ticket
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so no jump fields are set.
        LoginWithTicket(_yyuid, _ticket, null, null, _callbackData, listener);
    }

    /**
     * 一点通 动态口令登录
     * @param _dtt 口令类型，0:不使用动态口令，2:UDB 手机动态口令，4:华为广告平台，8:短信验证码，16:安全问题
     * @param _dToken 动态口令数据，根据 _dtt 不同，这里分别传入实际的数据类型。手机动态口令，传入字符串或者空对象；华为广告平台，传入字符串；短信验证码，传入字符串；安全问题，传入 LoginSecq 对象
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithDynamicToken(final int _dtt
            ,final Object _dToken
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        if(!checkNetWorkFail(listener)) {

            // Needs isLoginDataOK2 on the session, because the account name and stored password
            // from it are sent again alongside the dynamic token.
            if(!accountData.isLoginDataOK2()){
                LogUtil.e(TAG," FIAL to run LoginWithDynamicToken ");
                if(listener!=null){
                    listener.onFail("no login account");
                }
            } else {
                LogUtil.e(TAG, " accountData.isLoginDataOK2() = %s", accountData.isLoginDataOK2());
                final UdbLoginReq2 req = new UdbLoginReq2();

                req.setUser(accountData.getAccount());
                req.setUserTokenType(1); // 使用帐号密码登录
                req.setUserToken(accountData.getPwd()); // 密码（MD5）

                req.setDynamicTokenType(_dtt);
                // Only a String or LoginSecq token is accepted. Any other type, or null, ends the
                // call here, so nothing is sent and the listener is not called.
                if(_dToken != null) {
                    if(_dToken instanceof String) {
                        req.setDynamicToken(_dToken.toString());
                    } else if(_dToken instanceof DynamicToken.LoginSecq) {
                        req.setDynamicToken((DynamicToken.LoginSecq)_dToken);
                    } else {
                        return;
                    }

                    if(_jumpAppids!=null && _jumpAppids.length > 0) {
                        req.setJumpAppIds(_jumpAppids);
                    }
                    if(_jumpSessionids!=null && _jumpSessionids.length > 0) {
                        req.setJumpSessionIds(_jumpSessionids);
                    }

                    if(_callbackData != null && !_callbackData.isEmpty()) {
                        req.setCallbackData(_callbackData);
                    } else {
                        req.setCallbackData(callbackData);
                    }

                    Thread t = new Thread(new RequestRunner(req, new LoginCallBack(listener)));
                    t.start();
                }
            }
        }
    }

    /**
     * 一点通 UDB 手机动态口令登录
     * @param _token 手机动态口令据
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithMobileToken(final String _token
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Code 2 is the mobile dynamic-token type listed on LoginWithDynamicToken.
        LoginWithDynamicToken(2, _token, _jumpAppids, _jumpSessionids, _callbackData, listener);
    }

    /**
     * 一点通 UDB 手机动态口令登录
     * @param _token 手机动态口令据
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithMobileToken(final String _token
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so no jump fields are set.
        LoginWithDynamicToken(2, _token, null, null, _callbackData, listener);
    }

    /**
     * 一点通 华为广告平台动态口令登录
     * @param _token 华为口令据
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithHWToken(final String _token
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Code 4 is the advertising-platform token type listed on LoginWithDynamicToken.
        LoginWithDynamicToken(4, _token, _jumpAppids, _jumpSessionids, _callbackData, listener);
    }

    /**
     * 一点通 华为广告平台动态口令登录
     * @param _token 华为口令据
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithHWToken(final String _token
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so no jump fields are set.
        LoginWithDynamicToken(4, _token, null, null, _callbackData, listener);
    }

    /**
     * 一点通 验证码动态口令登录
     * @param _token 验证码动态口令据
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithSMSCode(final String _token
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Code 8 sends an SMS code, which should come from a successful sendSMS or GetSMSCode*
        // request.
        LoginWithDynamicToken(8, _token, _jumpAppids, _jumpSessionids, _callbackData, listener);
    }

    /**
     * 一点通 验证码动态口令登录
     * @param _token 验证码动态口令据
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithSMSCode(final String _token
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so no jump fields are set.
        LoginWithDynamicToken(8, _token, null, null, _callbackData, listener);
    }

    /**
     * 一点通 安全问题动态口令登录
     * @param _token 安全问题动态口令据
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithSecQuestion(final DynamicToken.LoginSecq _token
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Code 16 is the only type that takes a LoginSecq; the other codes take a String.
        LoginWithDynamicToken(16, _token, _jumpAppids, _jumpSessionids, _callbackData, listener);
    }

    /**
     * 一点通 安全问题动态口令登录
     * @param _token 安全问题动态口令据
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithSecQuestion(final DynamicToken.LoginSecq _token
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so no jump fields are set.
        LoginWithDynamicToken(16, _token, null, null, _callbackData, listener);
    }

    /**
     * 其他轻应用账号数据登录
     * @param _user 用户名
     * @param _accountInfo 其它轻应用获取到的 getAccountInfo() 数据
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithAccountInfo(final String _user
            ,final String _accountInfo
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        if(!checkNetWorkFail(listener)) {
            final UdbLoginReq2 req = new UdbLoginReq2();

            // A null or empty user stops the call here, with no request sent and no callback. The
            // accountInfo itself is not checked.
            if(_user==null || _user.isEmpty()){
                return;
            }
            req.setUser(_user);
            // Type 3 sends another app's getAccountInfo data as the token, the same value that
            // fastLogin looks up by uid.
            req.setUserTokenType(3); // 使用其他轻应用的登录授权数据登录
            req.setUserToken(_accountInfo); // 其它轻应用获取到的 getAccountInfo() 数据

            req.setDynamicTokenType(0); // 一般传 0 表示未使用动态口令登录
            if(_jumpAppids!=null && _jumpAppids.length > 0) {
                req.setJumpAppIds(_jumpAppids);
            }
            if(_jumpSessionids!=null && _jumpSessionids.length > 0) {
                req.setJumpSessionIds(_jumpSessionids);
            }

            if(_callbackData != null && !_callbackData.isEmpty()) {
                req.setCallbackData(_callbackData);
            } else {
                req.setCallbackData(callbackData);
            }

            Thread t = new Thread(new RequestRunner(req, new LoginCallBack(listener)));
            t.start();
        }
    }

    /**
     * 其他轻应用账号数据登录
     * @param _user 用户名
     * @param _accountInfo 其它轻应用获取到的 getAccountInfo() 数据
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithAccountInfo(final String _user
            ,final String _accountInfo
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so no jump fields are set.
        LoginWithAccountInfo(_user, _accountInfo, null, null, _callbackData, listener);
    }

    /**
     * OTP 登录
     * @param _yyuid YY号
     * @param _otp OTP对象
     * @param _jumpAppids 跳转的appid
     * @param _jumpSessionids 跳转的跳转的session
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithOTP(final long _yyuid
            ,final OtpCode _otp
            ,final String[] _jumpAppids
            ,final String[] _jumpSessionids
            ,final String _callbackData
            ,final OnResultListener listener) {
        if(!checkNetWorkFail(listener)) {
            final UdbLoginReq2 req = new UdbLoginReq2();

            req.setYYuid(_yyuid); // YY号
            // Type 4 sends the OtpCode object as the token, paired with the numeric uid and not a
            // user name.
            req.setUserTokenType(4); // 使用 OTP 登录
            req.setUserToken(_otp); // OTP
            req.setDynamicTokenType(0); // 一般传 0 表示未使用动态口令登录

            if(_jumpAppids!=null && _jumpAppids.length > 0) {
                req.setJumpAppIds(_jumpAppids);
            }
            if(_jumpSessionids!=null && _jumpSessionids.length > 0) {
                req.setJumpSessionIds(_jumpSessionids);
            }

            if(_callbackData != null && !_callbackData.isEmpty()) {
                req.setCallbackData(_callbackData);
            } else {
                req.setCallbackData(callbackData);
            }

            Thread t = new Thread(new RequestRunner(req, new LoginCallBack(listener)));
            t.start();
        }
    }

    /**
     * OTP 登录
     * @param _yyuid YY号
     * @param _otp OTP对象
     * @param _callbackData 回调数据，原样返回
     * @param listener 登录结果回调
     */
    public void LoginWithOTP(final long _yyuid
            ,final OtpCode _otp
            ,final String _callbackData
            ,final OnResultListener listener) {
        // Both jump arrays are null, so no jump fields are set.
        LoginWithOTP(_yyuid, _otp, null, null, _callbackData, listener);
    }

    /**
     * 获取短信验证码（通过密码）
     * @param _user   账号
     * @param _password  密码（MD5）
     * @param _callbackData   回调数据，原样返回
     * @param listener 获取结果回调
     */
    public void GetSMSCodeByPwd(final String _user, final String _password, final String _callbackData, final OnResultListener listener){
        if(!checkNetWorkFail(listener)){
            final long currentMills = System.currentTimeMillis();
            // The same one-minute limit as sendSMS; both read and share preSendSmsMills.
            if(currentMills-preSendSmsMills <= 60*1000){
                if(listener != null){
                    listener.onFail("一分钟内只能发送一次");
                }
            }else{
                String userString = "";
                // An empty user falls back to the session's account, which requires
                // isLoginDataOK2; otherwise the listener gets no login.
                if(_user!=null && !_user.isEmpty()) {
                    userString = _user;
                } else {
                    if(!accountData.isLoginDataOK2()) {
                        if(listener != null){
                            listener.onFail("no login");
                        }
                        return;
                    }
                    userString = accountData.getAccount();
                }

                // The password is taken from the caller when given, otherwise looked up by
                // userString, first in otherAppAccountList and then in the database. If none is
                // found, the method returns without a request or a callback.
                String pwdString = null;
                if(_password!=null && !_password.isEmpty()) {
                    pwdString = _password;
                } else {
                    boolean isFind = false;
                    if (otherAppAccountList != null) {
                        for (AccountData account : otherAppAccountList) {
                            if (account != null && account.getAccount().equals(userString)) {
                                pwdString = account.getPwd();
                                isFind = true;
                                break;
                            }
                        }
                    }
                    if(!isFind){
                        AccountData tmp = DbUtils.getAccountDataByName(userString);
                        if (tmp != null) {
                            pwdString = tmp.getPwd();
                        }
                    }
                }
                if(pwdString==null || pwdString.isEmpty()) {
                    return;
                }

                final UdbSendSmsReq2 req = new UdbSendSmsReq2();
                req.setUser(userString);
                req.setUserTokenType(1); // 密码参数类型，1：帐号 2 ：ticket，3：其他轻应用的登录授权数据（即使用 getAccountInfo 获取到的数据）
                req.setUserToken(pwdString); // 密码参数数据，密码为已经过 MD5 加密后密码
                if(_callbackData != null && !_callbackData.isEmpty()) {
                    req.setCallbackData(_callbackData);
                } else {
                    req.setCallbackData(callbackData);
                }

                // SendSMSCallBack updates preSendSmsMills only when a result comes back, so the
                // limit starts from the reply and not from this call.
                Thread t = new Thread(new RequestRunner(req, new SendSMSCallBack(listener)));
                t.start();
            }
        }
    }

    /**
     * 获取短信验证码（通过密码）
     * @param _user   账号
     * @param _callbackData   回调数据，原样返回
     * @param listener 获取结果回调
     */
    public void GetSMSCodeByPwd(final String _user, final String _callbackData, final OnResultListener listener){
        // The empty password makes the main overload look up the saved password for _user.
        GetSMSCodeByPwd(_user, "", _callbackData, listener);
    }

    /**
     * 获取短信验证码（通过上次登录成功的账号）
     * @param _callbackData   回调数据，原样返回
     * @param listener 获取结果回调
     */
    public void GetSMSCodeByPwd(final String _callbackData, final OnResultListener listener){
        // The empty user and password make the main overload use the session's account and its
        // saved password.
        GetSMSCodeByPwd("", "", _callbackData, listener);
    }

    /**
     * 获取短信验证码（通过 ticket）
     * @param _yyuid YY账号
     * @param _ticket ticket
     * @param _callbackData 回调数据，原样返回
     * @param listener 获取结果回调
     */
    public void GetSMSCodeByTicket(final long _yyuid, final byte[] _ticket, final String _callbackData, final OnResultListener listener) {
        // Unlike GetSMSCodeByPwd, this skips both the network check and the one-minute limit, yet
        // its callback still moves preSendSmsMills forward. The ticket bytes are sent without
        // encoding.
        final UdbSendSmsReq2 req = new UdbSendSmsReq2();
        req.setYYuid(_yyuid);
        req.setUserTokenType(2); // 密码参数类型，1：帐号 2 ：ticket，3：其他轻应用的登录授权数据（即使用 getAccountInfo 获取到的数据）
        req.setTicket(_ticket); // ticket
        if(_callbackData != null && !_callbackData.isEmpty()) {
            req.setCallbackData(_callbackData);
        } else {
            req.setCallbackData(callbackData);
        }

        Thread t = new Thread(new RequestRunner(req, new SendSMSCallBack(listener)));
        t.start();
    }

    /**
     * 获取短信验证码（通过其他轻应用的 AccountData.getAccountInfo() 数据）
     * @param _user 账号名
     * @param _accountInfo 其它轻应用获取到的 getAccountInfo() 数据
     * @param _callbackData 回调数据，原样返回
     * @param listener 获取结果回调
     */
    public void GetSMSCodeByAccountInfo(final String _user, final String _accountInfo, final String _callbackData, final OnResultListener listener) {
        // Skips the network check and the one-minute limit, and accepts the user and account info
        // without checking them.
        final UdbSendSmsReq2 req = new UdbSendSmsReq2();
        req.setUser(_user);
        req.setUserTokenType(3); // 密码参数类型，1：帐号 2 ：ticket，3：其他轻应用的登录授权数据（即使用 getAccountInfo 获取到的数据）
        req.setUserToken(_accountInfo); // 其它轻应用获取到的 getAccountInfo() 数据
        if(_callbackData != null && !_callbackData.isEmpty()) {
            req.setCallbackData(_callbackData);
        } else {
            req.setCallbackData(callbackData);
        }

        Thread t = new Thread(new RequestRunner(req, new SendSMSCallBack(listener)));
        t.start();
    }

    /**
     * 获取短信验证码（通过 OTP）
     * @param _yyuid YY账号
     * @param _otp OTP实例
     * @param _callbackData 回调数据，原样返回
     * @param listener 获取结果回调
     */
    public void GetSMSCodeByOTP(final long _yyuid, final OtpCode _otp, final String _callbackData, final OnResultListener listener) {
        // Skips the network check and the one-minute limit. The OTP goes out with the numeric uid
        // as type 4, the same pairing LoginWithOTP uses.
        final UdbSendSmsReq2 req = new UdbSendSmsReq2();
        req.setYYuid(_yyuid);
        req.setUserTokenType(4); // 密码参数类型，1：帐号 2 ：ticket，3：其他轻应用的登录授权数据（即使用 getAccountInfo 获取到的数据）， 4：OTP格式凭证
        req.setUserToken(_otp); // OTP实例
        if(_callbackData != null && !_callbackData.isEmpty()) {
            req.setCallbackData(_callbackData);
        } else {
            req.setCallbackData(callbackData);
        }

        Thread t = new Thread(new RequestRunner(req, new SendSMSCallBack(listener)));
        t.start();
    }
}

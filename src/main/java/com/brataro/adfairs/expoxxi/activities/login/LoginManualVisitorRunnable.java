/*
 * Logs an existing visitor in with email and password. The constructor fills the login parameters;
 * when the inherited run executes, performCallToApi sends them through the secure backend client,
 * and the outcome is reported with the MANUAL source.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.api.VisitorLoginParams;

import retrofit.client.Response;

public class LoginManualVisitorRunnable extends VisitorAccessRunnable{

    VisitorLoginParams loginParams;

    public LoginManualVisitorRunnable(String email, String pass) {
        loginParams = new VisitorLoginParams();
        loginParams.email = email;
        loginParams.password = pass;
    }

    @Override
    public Response performCallToApi(){
        final RetroBackendApi api = ApiClient.getSecureRetroClient();
        // Returns the raw response; parsing and error mapping happen in VisitorAccessRunnable.run.
        return api.loginUser(loginParams);


    }

    @Override
    public RegisterSource getRegisterSource() {
        return RegisterSource.MANUAL;
    }

}

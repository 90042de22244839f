/*
 * Registers or logs in a visitor through the backend, either with an access token from a social
 * provider or with a name and email entered by hand. Each constructor fills the request parameters
 * and fixes the source. That source goes into the request and is also returned by
 * getRegisterSource once the inherited run has made the call.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.api.VisitorLoginRegisterParams;

import retrofit.client.Response;

public class LoginRegisterVisitorRunnable extends VisitorAccessRunnable{

    VisitorLoginRegisterParams registerParams;
    public final RegisterSource registerSource;

    /**
     * The provider's source name, for example "facebook" for FACEBOOK, is sent as
     * registration_source.
     */
    public LoginRegisterVisitorRunnable(String accessToken, RegisterSource registerSource) {
        this.registerSource = registerSource;
        registerParams = new VisitorLoginRegisterParams();
        registerParams.access_token = accessToken;
        registerParams.registration_source = registerSource.source;
    }

    public LoginRegisterVisitorRunnable(String  fullName, String email) {
        this.registerSource = RegisterSource.MANUAL;
        registerParams = new VisitorLoginRegisterParams();
        registerParams.fullName = fullName;
        registerParams.email = email;
        // Reads the MANUAL source just assigned, so a hand-entered registration sends "manual".
        registerParams.registration_source = registerSource.source;
    }

    @Override
    public Response performCallToApi(){
        final RetroBackendApi api = ApiClient.getSecureRetroClient();
        return api.registerVisitor(registerParams);
    }

    @Override
    public RegisterSource getRegisterSource() {
        return registerSource;
    }
}

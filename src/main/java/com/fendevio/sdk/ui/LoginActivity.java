/*
 * Signs an account in to the platform through GetDataImpl, either at once with the auth code that
 * SaveUserInfoManager saved last time or with the typed username and password. Both paths use
 * login, which sends the request in an AsyncTask. On code 1 it fills WancmsSDKAppService with the
 * account and balances, saves the new auth code, tells WancmsSDKManager.loginListener and closes.
 * On any other code it shows the message, reports the error and stays open so the form can be
 * used.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.WancmsSDKManager;
import com.fendevio.sdk.domain.LoginErrorMsg;
import com.fendevio.sdk.domain.LogincallBack;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.SaveUserInfoManager;

import org.json.JSONObject;

/**
 * The SDK's sign-in screen. With "isShowQuikLogin" (true when absent) and a saved auth code it
 * signs in with that code at once; otherwise the username and password form is used.
 */
public class LoginActivity extends Activity {
    private EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "wancms_login"));
        etUsername = findViewById(MResource.getIdByName(this, "id", "login_et_username"));
        etPassword = findViewById(MResource.getIdByName(this, "id", "login_et_password"));
        findViewById(MResource.getIdByName(this, "id", "login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // An empty field is refused here and nothing is sent.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Form sign-ins pass a null auth code, and the quick path passes null credentials.
                login(username, password, null);
            }
        });
        String authCode = SaveUserInfoManager.getInstance(this).getAuthCode();
        // The quick sign-in starts while the form is already showing, so after a failure the user
        // can still type credentials.
        if (getIntent().getBooleanExtra("isShowQuikLogin", true) && !TextUtils.isEmpty(authCode)) {
            login(null, null, authCode);
        }
    }

    private void login(final String username, final String password, final String authCode) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                return GetDataImpl.getInstance(LoginActivity.this).login(username, password, authCode);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Any code other than 1 counts as failure, including the 0 that optInt returns
                // when there is no code.
                if (result.optInt("code") != 1) {
                    Toast.makeText(LoginActivity.this, result.optString("msg"), Toast.LENGTH_SHORT).show();
                    if (WancmsSDKManager.loginListener != null) {
                        WancmsSDKManager.loginListener.loginError(new LoginErrorMsg(result.optInt("code"), result.optString("msg")));
                    }
                    return;
                }
                // Absent fields fall back: username and sign become "", and logintime becomes 0.
                LogincallBack user = new LogincallBack(result.optString("username"), result.optString("sign"), result.optLong("logintime"));
                WancmsSDKAppService.userinfo = user;
                // optDouble gives NaN for a balance the response lacks.
                WancmsSDKAppService.ttb = result.optDouble("ttb");
                WancmsSDKAppService.djq = result.optDouble("djq");
                // The returned auth code replaces the saved one, so the next quick sign-in uses
                // it.
                SaveUserInfoManager.getInstance(LoginActivity.this).saveAuthCode(result.optString("authcode"), LoginActivity.this);
                if (WancmsSDKManager.loginListener != null) {
                    WancmsSDKManager.loginListener.loginSuccess(user);
                }
                // The screen closes only on success, after the listener has run.
                finish();
            }
        }.execute();
    }
}

/*
 * Sets the User-Agent of each OkHttp request to the platform "http.agent" property, adding "
 * Mobile Safari" unless the app runs as a tablet. A missing property becomes "", so a phone then
 * sends only " Mobile Safari".
 */
package com.jalsaza.forchildren.app;

import com.jalsaza.forchildren.ForChildrenApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String base = System.getProperty("http.agent");
        if (base == null) {
            base = "";
        }
        String userAgent;
        if (ForChildrenApplication.isTablet) {
            userAgent = base;
        }
        else {
            userAgent = base + " Mobile Safari";
        }
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}

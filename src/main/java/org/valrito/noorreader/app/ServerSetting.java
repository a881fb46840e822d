package org.valrito.noorreader.app;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The setting that points the app's servers at another machine. The code names each server by its
 * own host (store.example, shop.example, ...). When the system property "noorreader.server" holds a
 * base URL, every address on a *.example host goes there instead, the host becoming the first path
 * segment: https://store.example/api/x is sent to {base}/store.example/api/x. A run on this machine
 * points it at the stand-in server in stubs/.
 */
public final class ServerSetting implements Interceptor {
    public static final String PROPERTY = "noorreader.server";
    public static final ServerSetting INSTANCE = new ServerSetting();

    /** The address to use for url: url itself unless the setting redirects its host. */
    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        int scheme = url == null ? -1 : url.indexOf("://");
        if (base == null || scheme < 0) {
            return url;
        }
        String rest = url.substring(scheme + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        if (!host.endsWith(".example")) {
            return url;
        }
        return base.endsWith("/") ? base + rest : base + "/" + rest;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = resolve(request.url().toString());
        if (!url.equals(request.url().toString())) {
            request = request.newBuilder().url(HttpUrl.get(url)).build();
        }
        return chain.proceed(request);
    }
}

package com.velrerio.xmatou;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.velrerio.xmatou.bean.UserBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.SharedPreferencesUtils;
import com.velrerio.xmatou.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against a fresh server stand-in on the address that Interfaces points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private StubServer server;

    /*
     * https calls to WeChat's and QQ's sign-in services go to the server stand-in; those to other
     * hosts go out as before, to the closed proxy. The factory is set once for the whole JVM.
     */
    static {
        try {
            URL https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return u.getHost().equals("api.weixin.qq.com") || u.getHost().equals("graph.qq.com")
                            ? new URL(Interfaces.HOST + u.getFile().substring(1)).openConnection()
                            : new URL(https, u.toExternalForm()).openConnection();
                }
            });
        } catch (IOException | Error alreadySet) {
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(URI.create(Interfaces.HOST).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** While on, every call under the API's path is answered 503, as when the network fails; the server's state stays. */
    protected void failing(boolean on) {
        HttpServer http = ReflectionHelpers.getField(server, "server");
        String path = URI.create(Interfaces.API).getPath();
        if (on) {
            http.createContext(path, ex -> {
                ex.sendResponseHeaders(503, -1);
                ex.close();
            });
        } else {
            http.removeContext(path);
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds; replies come from Volley's threads. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Signs a user in as LoginActivity does once the server has answered. */
    protected static void signIn(String userId) throws Exception {
        SharedPreferencesUtils.set("isLogin", true);
        SharedPreferencesUtils.set("userId", userId);
        UserUtils.setUserInfo(new Gson().fromJson(call("user/info", "user_id=" + userId), UserBean.class).getData());
    }

    /** Posts a form to the server stand-in, to check what it holds. */
    protected static String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Interfaces.API + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }
}

package com.valnorex.live.connectin;

import com.android.volley.Request.Method;
import com.valnorex.live.AuthenticationManager;
import com.valnorex.live.BackendTestBase;
import com.valnorex.live.connectin.requests.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RequestTest extends BackendTestBase {

    @Test
    public void builderCollectsHeadersParamsAndJsonBody() throws Exception {
        Request request = new Request.RequestBuilder().setUrl("http://127.0.0.1/x")
                .setType(Request.TYPE_POST)
                .addHeader("X-Client", "app")
                .addParams("logName", "anna")
                .addBody("search_string", "yoga")
                .addBody("sort_by", "name")
                .build();
        assertEquals("http://127.0.0.1/x", request.getUrl());
        assertEquals(Request.TYPE_POST, request.getType());
        assertEquals("app", request.getHeaders().get("X-Client"));
        assertEquals("anna", request.getParams().get("logName"));
        assertEquals("yoga", request.getBody().getString("search_string"));
        assertEquals("name", request.getBody().getString("sort_by"));

        Request plain = new Request.RequestBuilder().setUrl("http://127.0.0.1/y").build();
        assertEquals(Request.TYPE_GET, plain.getType());
        assertNull(plain.getBody());
        assertNull(new Request.RequestBuilder().addParams("a", "b").build());
    }

    private ServerConnection.RequestImpl send(Request request) {
        ServerConnection connection = ServerConnection.getInstance(RuntimeEnvironment.getApplication());
        return connection.new RequestImpl(request, null, null, null);
    }

    @Test
    public void requestImplSetsMethodStoredTokenAndBody() throws Exception {
        login();
        String token = AuthenticationManager.getInstance(RuntimeEnvironment.getApplication()).getStoredToken();

        ServerConnection.RequestImpl post = send(new Request.RequestBuilder().setUrl("http://127.0.0.1/x")
                .setType(Request.TYPE_POST).addHeader("Authorization", "stale").addHeader("X-Client", "app")
                .addParams("logName", "anna").addParams("logPwd", "a b").build());
        assertEquals(Method.POST, post.getMethod());
        assertEquals(token, post.getHeaders().get("Authorization"));
        assertEquals("app", post.getHeaders().get("X-Client"));
        String form = new String(post.getBody(), StandardCharsets.UTF_8);
        assertEquals(2, form.split("&").length);
        assertEquals(true, form.contains("logName=anna") && form.contains("logPwd=a+b"));

        Request jsonRequest = new Request.RequestBuilder().setUrl("http://127.0.0.1/x")
                .setType(Request.TYPE_POST).addParams("ignored", "1").addBody("sort_by", "date").build();
        JSONObject sent = new JSONObject(new String(send(jsonRequest).getBody(), StandardCharsets.UTF_8));
        assertEquals(true, send(jsonRequest).getBodyContentType().startsWith("application/json"));
        assertEquals("date", sent.getString("sort_by"));
        assertEquals(1, sent.length());

        ServerConnection.RequestImpl get = send(new Request.RequestBuilder().setUrl("http://127.0.0.1/x").build());
        assertEquals(Method.GET, get.getMethod());
        assertNull(get.getBody());
    }
}

/*
 * Calls the kit's HTTP helpers against a local server that checks request signatures, with both
 * the domain and the host system properties aimed at it. The tests cover URL building and signing,
 * the callback-based request runner, the user-field fetch and device registration, plain JSON
 * posting into a result holder, the network check, stream reading, and two Volley requests.
 * Asynchronous answers land in AtomicReference holders that the test polls with await, one
 * expected answer at a time.
 */
package cn.udesk.saas.sdk.activity;

import static cn.dorreza.library.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.udesk.saas.sdk.OnUserFieldCallback;
import cn.udesk.volley.Response;
import server.Server;

/** The kit's HTTP calls against the stand-in of its API, which checks every signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

    private Server server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        base = "127.0.0.1:" + server.port();
        System.setProperty("udesk.domain", base);
        System.setProperty("udesk.host", base);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("udesk.domain");
        System.clearProperty("udesk.host");
    }

    @Test
    public void buildUrlSortsAndSignsTheQuery() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("q", "押金 退还");
        params.put("page", "1");
        // With signing on, the parameters come out sorted by name (page before q) whatever order
        // the map held, and the UTF-8 query is percent-encoded. Only the start of the signed URL
        // is compared.
        String signed = HttpHelper.buildUrl("/api/v1/articles/search.json", true, params);
        assertTrue(signed, signed.startsWith("http://" + base + "/api/v1/articles/search.json?page=1&q=%E6%8A%BC"));
        // The server answers the signed search with the matching article, which shows that the
        // signature it computed agrees.
        assertTrue(HttpHelper.httpGet(signed).contains("押金如何退还"));

        // Unsigned, the map's insertion order is kept (q before page), and the space in the query
        // is encoded as a plus sign.
        assertEquals("http://" + base + "/a.json?q=%E6%8A%BC%E9%87%91+%E9%80%80%E8%BF%98&page=1",
                HttpHelper.buildUrl("/a.json", false, params));
        // A full URL is used as it is, and null parameters add no query string.
        assertEquals("http://other/b", HttpHelper.buildUrl("http://other/b", false, null));
        // An unsigned call to a path that needs a signature returns the server's signature error
        // text in the body.
        assertTrue(HttpHelper.httpGet(HttpHelper.buildUrl("/api/v2/user_fields.json", false, null)).contains("签名错误"));
    }

    @Test
    public void executeRequestSignsItsParametersAndReportsSuccessOrFailure() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>();
        final AtomicReference<String> failure = new AtomicReference<String>();
        // Both requests run asynchronously. Each handler writes to its own holder, so the two
        // answers can arrive in either order.
        HttpHelper.executeRequest(new GetRequest() {
            public String getPath() {
                return "/api/v1/articles/search.json";
            }

            public ExtraParam[] getExtraParams() {
                return new ExtraParam[] { param("q", "忘记 密码"), param("page", "1") };
            }

            public ResponseHandler getResponseHandler() {
                return handler(answer);
            }
        });
        // This request overrides no extra parameters. The unknown path makes the server answer
        // 404, which reaches onFailure as the code.
        HttpHelper.executeRequest(new GetRequest() {
            public String getPath() {
                return "/api/v2/missing.json";
            }

            public ResponseHandler getResponseHandler() {
                return handler(failure);
            }
        });
        awaitValue(answer, "忘记密码怎么办");
        awaitValue(failure, "failure 404");
    }

    @Test
    public void fetchesUserFieldsAndRegistersTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<JSONArray> fields = new AtomicReference<JSONArray>();
        HttpHelper.fetchUserFields(context, new OnUserFieldCallback() {
            public void onSuccess(JSONArray array) {
                fields.set(array);
            }

            public void onFail(String message) {
            }
        });
        // The field fetch and the device registration run together. The wait ends only when the
        // callback has fired and the server's device table holds exactly one row.
        HttpHelper.registerDeviceIfNeeded(context);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return fields.get() != null && server.store.table("udesk_devices").size() == 1;
            }
        });
        assertEquals("孩子姓名", fields.get().getJSONObject(0).getString("field_label"));
        JSONObject device = server.store.table("udesk_devices").getJSONObject(0);
        // Registration stores user id 1, the android device type, and the app name inside
        // device_info.
        assertEquals("1", device.getString("user_id"));
        assertEquals("android", device.getString("device_type"));
        assertEquals("udesk", device.getJSONObject("device_info").getString("appName"));
    }

    @Test
    public void postJsonAndNetworkState() throws Exception {
        ResultHolder holder = new ResultHolder();
        // The holder is read straight after the call, so postJson finishes its request before
        // returning.
        HttpHelper.postJson(HttpHelper.buildUrl("/api/v2/devices.json", true, null),
                "{\"user_id\":\"7\",\"device_type\":\"android\"}", holder);
        assertEquals(200, holder.statusCode);
        assertTrue(holder.content, holder.content.contains("\"status\":0"));

        holder = new ResultHolder();
        HttpHelper.postJson("http://" + base + "/api/v2/missing.json", "", holder);
        assertEquals(404, holder.statusCode);
        assertEquals(2, holder.errorType);

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(HttpHelper.isNetworkAvailable(context));
        // With no active network info on the shadowed connectivity manager, the check reports no
        // network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(HttpHelper.isNetworkAvailable(context));
    }

    @Test
    public void readsAnAnswerOfUnknownLength() throws Exception {
        String text = "{\"status\":0,\"message\":\"好\"}";
        // A length of -1 still yields the whole stream as text, multi-byte characters included.
        assertEquals(text, new HttpTask().readStream(new ByteArrayInputStream(text.getBytes()), -1));
    }

    @Test
    public void volleyRequestsSendTheKitsHeaders() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", "1");
        // The response listener stores the jid from the answer's agent object. The Accept header
        // is checked on the request before it is queued.
        AgentRequest agent = new AgentRequest(Request.Method.GET, "/api/v2/im/agent.json", null,
                new Response.Listener<org.json.JSONObject>() {
                    public void onResponse(org.json.JSONObject response) {
                        answer.set(response.optJSONObject("agent").optString("jid"));
                    }
                }, errors(answer), params, true);
        assertEquals("application/json", agent.getHeaders().get("Accept"));
        // BaseRequest is created through an empty anonymous subclass. Its listener stores "fields"
        // when the answer contains the expected field label, and otherwise stores the raw answer.
        BaseRequest fields = new BaseRequest(Request.Method.GET, "/api/v2/user_fields.json",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        answer.set(response.contains("孩子姓名") ? "fields" : response);
                    }
                }, errors(answer), null, true) {
        };
        // The two requests share one holder, so the second is queued only after the first answer
        // has been matched and cleared. Stopping the queue ends its worker threads.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        queue.add(agent);
        awaitValue(answer, "agent@localhost");
        queue.add(fields);
        awaitValue(answer, "fields");
        queue.stop();
    }

    private static ExtraParam param(String name, String value) {
        ExtraParam p = new ExtraParam();
        p.name = name;
        p.value = value;
        return p;
    }

    /**
     * Success stores the body, and failure stores the code in the form awaitValue looks for, such
     * as "failure 404".
     */
    private static ResponseHandler handler(final AtomicReference<String> answer) {
        return new ResponseHandler() {
            public boolean onSuccess(String content) {
                answer.set(content);
                return true;
            }

            public boolean onFailure(int code, String errtxt) {
                answer.set("failure " + code);
                return true;
            }
        };
    }

    /**
     * Volley errors are stored as text that matches none of the expected answers, so an error
     * never satisfies a wait.
     */
    private static Response.ErrorListener errors(final AtomicReference<String> answer) {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                answer.set("error " + error);
            }
        };
    }

    /** Waits until the answer holds the expected text, then clears it. */
    private static void awaitValue(final AtomicReference<String> answer, final String expected) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                String value = answer.get();
                // contains, rather than equals, lets a full response body match a short expected
                // piece.
                return value != null && value.contains(expected);
            }
        });
        answer.set(null);
    }
}

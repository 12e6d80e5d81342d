package live.free.tv_tw.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Rules of the API replacement: search filtering and paging, and sections picked by country. */
public class ApiServerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        }
    }

    private JSONArray search(String q, int page) throws Exception {
        return get("searchVideo?q=" + URLEncoder.encode(q, "UTF-8") + "&page=" + page)
                .getJSONObject("searchVideo").getJSONArray("items");
    }

    @Test
    public void searchKeepsItemsHoldingEveryWordTenAPage() throws Exception {
        JSONArray first = search("Drama", 0);
        JSONArray second = search("Drama", 1);
        assertEquals(10, first.length());
        assertTrue(second.length() > 0 && second.length() < 10);
        assertEquals(0, search("Drama", 2).length());
        Set<String> ids = new HashSet<>();
        for (JSONArray page : new JSONArray[] {first, second}) {
            for (int i = 0; i < page.length(); i++) {
                JSONObject item = page.getJSONObject(i);
                String text = (item.getString("title") + item.getString("subTitle") + item.getJSONArray("tags")).toLowerCase();
                assertTrue(text.contains("drama"));
                assertTrue(ids.add(item.getString("id")));
            }
        }
        JSONArray both = search("jazz live", 0);
        assertEquals(1, both.length());
        assertEquals("us-music-2", both.getJSONObject(0).getString("id"));
        assertEquals(0, search("jazz nothing", 0).length());
    }

    @Test
    public void countryPicksItsSectionsElseTheDefault() throws Exception {
        JSONArray jp = get("getChannels?country=JP&tab=channels").getJSONObject("getChannels").getJSONArray("items");
        assertEquals("divider", jp.getJSONObject(0).getString("type"));
        for (int i = 0; i < jp.length(); i++) {
            JSONObject item = jp.getJSONObject(i);
            assertTrue(item.getString("type").equals("divider") || item.getString("id").startsWith("jp-"));
        }
        JSONArray dramas = get("getChannels?country=us&tab=dramas").getJSONObject("getChannels").getJSONArray("items");
        assertEquals("drama", dramas.getJSONObject(dramas.length() - 1).getString("category"));
        String unknown = get("getChannels?country=xx&tab=channels").toString();
        assertEquals(get("getChannels?country=tw&tab=channels").toString(), unknown);
    }
}

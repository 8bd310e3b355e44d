/*
 * STAND-IN for the shop's content servers, which can't be had here: mobile.example (the shop's
 * pages, fragments, pictures and downloads), mwp.content.example (the widget feed and the push
 * feed) and the resource host that ResourceService names (cache.xml). It is not part of the app.
 *
 * It listens on 127.0.0.1 at a free port; the app reaches it through the JVM's standard proxy
 * settings (http.proxyHost=127.0.0.1, http.proxyPort=its port), so no host name in the app
 * changes. Every answer is built from the catalogue in stubs/catalogue.txt.
 *
 * On its own (the README gives the classpath): java com.brivarel.stubs.ShopServer [port]
 */
package com.brivarel.stubs;

import com.brivarel.keystore.HandleKey;
import com.brivarel.util.CryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShopServer {

    public static final String HOME = "http://mobile.example/Taobao-Shop-index-shopid-3135";
    private static final String SITE = "http://mobile.example";
    private static final String XML = "application/xml; charset=utf-8";

    private final HttpServer server;
    private final Map<String, List<String[]>> catalogue = new LinkedHashMap<String, List<String[]>>();
    private final List<String[]> pushQueue = new ArrayList<String[]>();
    private final String lastModified;

    private ShopServer(String cataloguePath, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            List<String[]> kind = catalogue.get(f[0]);
            if (kind == null) {
                catalogue.put(f[0], kind = new ArrayList<String[]>());
            }
            kind.add(f);
        }
        lastModified = http(System.currentTimeMillis());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** A time in the format of HTTP's date headers. */
    private static String http(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    /** Starts the server on the given port (0: a free one) with the catalogue at that path. */
    public static ShopServer start(String cataloguePath, int port) throws IOException {
        return new ShopServer(cataloguePath, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Queues a notification for the push feed: a page one with a URL, else a message one. */
    public synchronized void push(String title, String url, String text) {
        pushQueue.add(new String[] {title, url, text});
    }

    public static void main(String[] args) throws IOException {
        String path = System.getProperty("shop.catalogue", "stubs/catalogue.txt");
        ShopServer s = start(path, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop server stand-in on 127.0.0.1:" + s.getPort()
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex);
            if (path.equals("/Taobao-Shop-index-shopid-3135")) {
                page(ex, home(ex.getRequestHeaders().getFirst("scrheight")));
            } else if (path.equals("/shop/3135")) {
                ex.getResponseHeaders().set("Location", HOME);
                send(ex, 301, "text/plain", new byte[0]);
            } else if (path.equals("/category") && find("category", q.get("id")) != null) {
                page(ex, category(find("category", q.get("id"))));
            } else if (path.equals("/item") && find("item", q.get("id")) != null) {
                page(ex, item(find("item", q.get("id"))));
            } else if (path.equals("/search")) {
                page(ex, search(q.get("kw"), q.get("sort")));
            } else if (path.equals("/member/login")) {
                page(ex, login(q.get("name"), q.get("pwd")));
            } else if (path.equals("/order") && find("item", q.get("id")) != null) {
                page(ex, order(find("item", q.get("id")), q.get("qty"), q.get("date")));
            } else if (path.equals("/ajax/hot")) {
                page(ex, hot());
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                ex.getResponseHeaders().set("Expires", http(System.currentTimeMillis() + 24 * 3600 * 1000L));
                cached(ex, "image/png", png(colour(name), number(q.get("w"), 100), number(q.get("h"), 100)));
            } else if (path.equals("/download/shop.apk")) {
                sendSlowly(ex, "application/vnd.android.package-archive", apk());
            } else if (path.equals("/map") || path.equals("/blog")) {
                cached(ex, "text/html; charset=utf-8", html(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Taobao-InfoRelease-getInfo-shopid-3135")) {
                page(ex, widgetFeed());
            } else if (path.equals("/Client-Push-index")) {
                page(ex, pushFeed());
            } else if (path.equals("/cache.xml")) {
                page(ex, cacheXml());
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The query of a GET, or the body of a POST, as name-value pairs. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            query = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private void page(HttpExchange ex, String markup) throws IOException {
        cached(ex, XML, markup.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with ETag and Last-Modified; a request that names this ETag gets 304. */
    private void cached(HttpExchange ex, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(body);
        String etag = "\"" + Long.toHexString(crc.getValue()) + "-" + body.length + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Last-Modified", lastModified);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            send(ex, 304, null, null);
        } else {
            send(ex, 200, type, body);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** Sends the body with its length in ten parts over about two seconds, as a slow network does. */
    private static void sendSlowly(HttpExchange ex, String type, byte[] body) throws IOException, InterruptedException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        for (int k = 0; k < 10; k++) {
            Thread.sleep(200);
            int from = (body.length * k + 9) / 10;
            out.write(body, from, (body.length * (k + 1) + 9) / 10 - from);
            out.flush();
        }
        ex.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- catalogue

    private List<String[]> all(String kind) {
        List<String[]> l = catalogue.get(kind);
        return l == null ? new ArrayList<String[]>() : l;
    }

    private String[] find(String kind, String id) {
        for (String[] r : all(kind)) {
            if (r[1].equals(id)) {
                return r;
            }
        }
        return null;
    }

    private String[] shop() {
        return all("shop").get(0);
    }

    /** The picture colour of an item or category, else one made from the name. */
    private int colour(String name) {
        String id = name.startsWith("banner-") ? name.substring(7) : name;
        String[] item = find("item", id);
        if (item != null) {
            return Integer.parseInt(item[5].substring(1), 16);
        }
        String[] cat = find("category", id);
        if (cat != null) {
            return Integer.parseInt(cat[3].substring(1), 16);
        }
        return (name.hashCode() & 0x7f7f7f) | 0x404040;
    }

    private static int number(String s, int dflt) {
        try {
            return Math.max(1, Math.min(600, Integer.parseInt(s)));
        } catch (Exception e) {
            return dflt;
        }
    }

    // ---------------------------------------------------------------- markup

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String styles() {
        return "<style>"
                + "<item id=\"title\" font-size=\"large\" color=\"#ffcc5500\" text-align=\"center\" padding=\"6\"/>"
                + "<item id=\"head\" font-size=\"normal\" color=\"#ffffffff\" background-color=\"#ffff8800\" padding=\"4\"/>"
                + "<item id=\"link\" color=\"#ff0066cc\" active-color=\"#ffcc3300\" padding=\"4\"/>"
                + "<item id=\"price\" color=\"#ffcc3300\" font-size=\"normal\"/>"
                + "<item id=\"text\" color=\"#ff333333\" font-size=\"small\" padding=\"4\"/>"
                + "<item id=\"field\" width=\"200\" height=\"30\" background-color=\"#ffffffff\" border-style=\"solid\" border-width=\"1\" border-color=\"#ff999999\" margin=\"4\"/>"
                + "<item id=\"btn\" color=\"#ffffffff\" background-color=\"#ffff8800\" border-style=\"round\" border-color=\"#ffcc5500\" padding=\"6\" margin=\"4\"/>"
                + "</style>";
    }

    private static String open(String onload) {
        return "<mxml" + (onload == null ? "" : " onload=\"" + onload + "\"") + ">";
    }

    /** The get actions that open each category and item page. */
    private String pageActions() {
        StringBuilder b = new StringBuilder();
        for (String[] c : all("category")) {
            b.append("<item id=\"cat_").append(c[1]).append("\" type=\"get\" href=\"").append(SITE).append("/category?id=").append(c[1]).append("\"/>");
        }
        for (String[] i : all("item")) {
            b.append("<item id=\"item_").append(i[1]).append("\" type=\"get\" href=\"").append(SITE).append("/item?id=").append(i[1]).append("\"/>");
        }
        return b.toString();
    }

    private static String img(String name, int w, int h) {
        return SITE + "/img/" + name + ".png?w=" + w + "&amp;h=" + h;
    }

    private String itemRow(String[] i) {
        return "<div layout=\"box-x\" onclick=\"item_" + i[1] + "\">"
                + "<img src=\"" + img(i[1], 60, 60) + "\" alt=\"" + esc(i[3]) + "\" width=\"60\" height=\"60\" onclick=\"item_" + i[1] + "\"/>"
                + "<p class=\"link\" onclick=\"item_" + i[1] + "\">" + esc(i[3]) + "</p>"
                + "<p class=\"price\">¥" + i[4] + "</p></div>";
    }

    /** The home page; it scrolls in a section as high as the screen the app reports. */
    private String home(String screenHeight) {
        String[] shop = shop();
        StringBuilder b = new StringBuilder(open(null));
        b.append("<action>").append(pageActions())
                .append("<item id=\"search\" type=\"get\" href=\"").append(SITE).append("/search?kw={!kw.value}\"/>")
                .append("<item id=\"sort\" type=\"get\" href=\"").append(SITE).append("/search?kw={!kw.value}&amp;sort={!sortsel.value}\"/>")
                .append("<item id=\"login\" type=\"popup\" actor=\"memberform\" param=\"form\"/>")
                .append("<item id=\"dologin\" type=\"post\" href=\"").append(SITE).append("/member/login?name={!mname.value}&amp;pwd={!mpwd.value}&amp;remember={!mremember.value}&amp;via={!mvia.value}&amp;from={!mfrom.value}\"/>")
                .append("<item id=\"hot\" type=\"get\" actor=\"hotdiv\" param=\"ajax\" href=\"").append(SITE).append("/ajax/hot\"/>")
                .append("<item id=\"more\" type=\"popup\" actor=\"shopmenu\" param=\"contextmenu\"/>")
                .append("<item id=\"nav\" type=\"popup\" actor=\"navdiv\" param=\"navigation\"/>")
                .append("<item id=\"about\" type=\"popup\" param=\"alert:").append(esc(shop[1] + " " + shop[3])).append("\"/>")
                .append("<item id=\"map\" type=\"popup\" param=\"webdialog:店铺地图\" href=\"").append(SITE).append("/map\"/>")
                .append("<item id=\"blog\" type=\"popup\" param=\"webview\" href=\"").append(SITE).append("/blog\"/>")
                .append("<item id=\"settings\" type=\"setting\"/>")
                .append("<item id=\"reload\" type=\"refresh\"/>")
                .append("<item id=\"quit\" type=\"exit\"/>")
                .append("<item id=\"notice\" type=\"message\" param=\"").append(esc(all("notice").get(0)[1])).append("\" href=\"").append(SITE).append("/category?id=").append(all("category").get(0)[1]).append("\"/>")
                .append("<item id=\"sms\" type=\"sms\" href=\"sms://").append(shop[5]).append("\" param=\"我想咨询商品\"/>")
                .append("<item id=\"call\" type=\"dial\" href=\"tel://").append(shop[4]).append("\"/>")
                .append("<item id=\"site\" type=\"browse\" href=\"browser://shop.example\"/>")
                .append("<item id=\"clearfav\" type=\"favorites\" param=\"clear:category=items\"/>")
                .append("<item id=\"cancelform\" type=\"cancel\"/>")
                .append("<item id=\"hidehot\" type=\"visible\" actor=\"hotdiv\" param=\"false\"/>")
                .append("<item id=\"showhot\" type=\"visible\" actor=\"hotdiv\" param=\"true\"/>")
                .append("<item id=\"nextbanner\" type=\"scroll\" actor=\"banner\" param=\"next\"/>")
                .append("<item id=\"rotate\" type=\"timer\" param=\"5000*100\" actor=\"banner\" ontimeout=\"nextbanner\"/>")
                .append("<item id=\"tabnew\" type=\"scroll\" actor=\"tabs\" param=\"newtab\"/>")
                .append("<item id=\"tabcheap\" type=\"scroll\" actor=\"tabs\" param=\"cheaptab\"/>")
                .append("<item id=\"oldhome\" type=\"get\" href=\"").append(SITE).append("/shop/3135\"/>")
                .append("<item id=\"update\" type=\"download\" actor=\"shopapp\" href=\"download://mobile.example/download/shop.apk\"/>")
                .append("</action>").append(styles());
        b.append("<body background-color=\"#fffff8ee\"><section width=\"%100\" height=\"")
                .append(screenHeight != null && screenHeight.matches("[1-9][0-9]*") ? screenHeight : "auto").append("\">");
        b.append("<p id=\"shopname\" class=\"title\" onhold=\"more\">").append(esc(shop[1])).append("</p>");
        b.append("<menu id=\"topmenu\">")
                .append("<command name=\"分类\" src=\"").append(img("cmd-nav", 32, 32)).append("\" onclick=\"nav\"/>")
                .append("<command id=\"cmdmember\" name=\"会员\" src=\"").append(img("cmd-member", 32, 32)).append("\" onclick=\"login\"/>")
                .append("<command name=\"更多\" src=\"").append(img("cmd-more", 32, 32)).append("\" onclick=\"more\"/>")
                .append("<command id=\"cmdsettings\" name=\"设置\" src=\"").append(img("cmd-settings", 32, 32)).append("\" onclick=\"settings\"/>")
                .append("<command id=\"shopapp\" name=\"").append(esc(shop[1])).append("客户端\" src=\"").append(img("shopapp", 32, 32)).append("\" onclick=\"update\"/>")
                .append("</menu>");
        b.append("<slider id=\"banner\" navigation=\"inset\" animated=\"true\" width=\"300\" height=\"100\">");
        for (String[] c : all("category")) {
            b.append("<img id=\"banner_").append(c[1]).append("\" src=\"").append(img("banner-" + c[1], 300, 100))
                    .append("\" alt=\"").append(esc(c[2])).append("\" width=\"300\" height=\"100\" onclick=\"cat_").append(c[1]).append("\"/>");
        }
        b.append("</slider>");
        b.append("<p class=\"head\">精选商品</p><coverflow id=\"featured\" reflection=\"4\" selected=\"1\" width=\"%100\" height=\"150\">");
        for (String[] i : all("item")) {
            b.append("<img id=\"cover_").append(i[1]).append("\" src=\"").append(img(i[1], 100, 100)).append("\" alt=\"").append(esc(i[3])).append("\" width=\"100\" height=\"100\" onclick=\"item_").append(i[1]).append("\"/>");
        }
        b.append("</coverflow>");
        b.append("<p class=\"head\">商品分类</p><div layout=\"box-y\">");
        for (String[] c : all("category")) {
            b.append("<a class=\"link\" onclick=\"cat_").append(c[1]).append("\">").append(esc(c[2])).append("</a>");
        }
        b.append("<a id=\"oldhomelink\" class=\"link\" onclick=\"oldhome\">旧版首页</a></div><hr type=\"dotted\"/>");
        b.append("<input id=\"kw\" type=\"text\" title=\"搜索商品\" class=\"field\" maxlength=\"20\"/>")
                .append("<button class=\"btn\" name=\"搜索\" onclick=\"search\"/>")
                .append("<select id=\"sortsel\" title=\"排序\" onChange=\"sort\">")
                .append("<option value=\"price\" selected=\"selected\">按价格</option><option value=\"name\">按名称</option></select>");
        b.append("<p class=\"head\">限时特惠</p><count type=\"horizontal\" totaltime=\"86400\" period=\"1\"/>");
        b.append("<div id=\"hotdiv\" onshow=\"hot\"><ringanim width=\"300\" height=\"50\"/></div>")
                .append("<button class=\"btn\" name=\"换一批\" onclick=\"hot\"/><button class=\"btn\" name=\"收起\" onclick=\"hidehot\"/><button class=\"btn\" name=\"展开\" onclick=\"showhot\"/>");
        b.append("<button class=\"btn\" name=\"新品\" onclick=\"tabnew\"/><button class=\"btn\" name=\"特价\" onclick=\"tabcheap\"/><displace id=\"tabs\" width=\"300\" height=\"60\">")
                .append("<div id=\"newtab\" width=\"300\">").append(itemRow(all("item").get(all("item").size() - 1))).append("</div>")
                .append("<div id=\"cheaptab\" width=\"300\">").append(itemRow(cheapest())).append("</div></displace>");
        b.append("<p class=\"head\">我的收藏</p><favorites class=\"items\"/><a id=\"clearfavlink\" class=\"link\" onclick=\"clearfav\">清空收藏</a>");
        b.append("<form id=\"memberform\" title=\"会员登录\">")
                .append("<input id=\"mname\" type=\"text\" title=\"会员名\" notNull=\"true\" isEnglish=\"true\" isNumber=\"true\"/>")
                .append("<input id=\"mpwd\" type=\"password\" title=\"密码\" notNull=\"true\" encrypt=\"true\"/>")
                .append("<input id=\"mremember\" type=\"checkbox\" title=\"记住我\" value=\"1\" autosave=\"true\"/>")
                .append("<input id=\"mvia\" type=\"radio\" title=\"手机登录\" value=\"phone\" checked=\"true\"/>")
                .append("<input id=\"mvia\" type=\"radio\" title=\"网页登录\" value=\"web\"/>")
                .append("<input id=\"mfrom\" type=\"hidden\" value=\"home\"/>")
                .append("<input type=\"submit\" value=\"登录\" onclick=\"dologin\"/>")
                .append("<input type=\"reset\" value=\"重置\" onclick=\"cancelform\"/></form>");
        b.append("<button class=\"btn\" name=\"会员登录\" onclick=\"login\"/>");
        b.append("<menu id=\"shopmenu\" visibility=\"hidden\">")
                .append("<command name=\"电话咨询\" onclick=\"call\"/><command name=\"短信咨询\" onclick=\"sms\"/>")
                .append("<command name=\"访问网站\" onclick=\"site\"/><command name=\"店铺地图\" onclick=\"map\"/>")
                .append("<command name=\"店铺博客\" onclick=\"blog\"/><command name=\"关于本店\" onclick=\"about\"/></menu>");
        b.append("<div id=\"navdiv\" title=\"全部分类\" visibility=\"hidden\">");
        for (String[] c : all("category")) {
            b.append("<p onclick=\"cat_").append(c[1]).append("\">").append(esc(c[2])).append("</p>");
        }
        b.append("</div>");
        b.append("<a class=\"link\" onclick=\"update\">下载新版客户端</a>");
        b.append("<hr type=\"double\"/><p class=\"text\">").append(esc(shop[3])).append("</p><br/>")
                .append("<a class=\"link\" onclick=\"notice\">本店公告</a><a class=\"link\" onclick=\"call\">电话: ").append(shop[4]).append("</a>")
                .append("<a class=\"link\" onclick=\"sms\">短信咨询</a><a class=\"link\" onclick=\"site\">访问网站</a>")
                .append("<blank/><a id=\"reloadlink\" class=\"link\" onclick=\"reload\">刷新</a><a class=\"link\" onclick=\"quit\">退出</a>");
        return b.append("</section></body></mxml>").toString();
    }

    private String[] cheapest() {
        String[] best = null;
        for (String[] i : all("item")) {
            if (best == null || Double.parseDouble(i[4]) < Double.parseDouble(best[4])) {
                best = i;
            }
        }
        return best;
    }

    /** A page of items; empty says what an empty list means, or null where none is expected. */
    private String listPage(String title, List<String[]> items, String empty) {
        StringBuilder b = new StringBuilder(open(null));
        b.append("<action>").append(pageActions()).append("<item id=\"goback\" type=\"back\"/>")
                .append("<item id=\"gohome\" type=\"get\" href=\"").append(HOME).append("\"/></action>").append(styles());
        b.append("<body background-color=\"#fffff8ee\"><p id=\"pagetitle\" class=\"title\">").append(esc(title)).append("</p>");
        if (items.isEmpty() && empty != null) {
            b.append("<p class=\"text\">").append(empty).append("</p>");
        }
        for (String[] i : items) {
            b.append(itemRow(i));
        }
        return b.append("<hr/><a class=\"link\" onclick=\"goback\">返回</a><a class=\"link\" onclick=\"gohome\">首页</a></body></mxml>").toString();
    }

    private String category(String[] c) {
        List<String[]> items = new ArrayList<String[]>();
        for (String[] i : all("item")) {
            if (i[2].equals(c[1])) {
                items.add(i);
            }
        }
        return listPage(c[2], items, "本分类暂无商品");
    }

    private String search(String kw, String sort) {
        List<String[]> items = new ArrayList<String[]>();
        for (String[] i : all("item")) {
            if (kw == null || kw.length() == 0 || i[3].contains(kw) || i[6].contains(kw)) {
                items.add(i);
            }
        }
        final boolean byName = "name".equals(sort);
        items.sort((a, b) -> byName ? a[3].compareTo(b[3]) : Double.compare(Double.parseDouble(a[4]), Double.parseDouble(b[4])));
        return listPage(kw == null || kw.length() == 0 ? "全部商品" : "搜索: " + kw, items, "没有找到商品");
    }

    private String item(String[] i) {
        String content = "<a id=\"fav_" + i[1] + "\" class=\"link\" onclick=\"item_" + i[1] + "\">" + i[3] + " ¥" + i[4] + "</a>";
        StringBuilder b = new StringBuilder(open(null));
        b.append("<action>").append(pageActions())
                .append("<item id=\"goback\" type=\"back\"/>")
                .append("<item id=\"gohome\" type=\"get\" href=\"").append(HOME).append("\"/>")
                .append("<item id=\"favadd\" type=\"favorites\" param=\"add:id=").append(i[1]).append("&amp;category=items&amp;content=").append(esc(content)).append("\"/>")
                .append("<item id=\"favremove\" type=\"favorites\" param=\"remove:id=").append(i[1]).append("\"/>")
                .append("<item id=\"buy\" type=\"confirm\" param=\"确定购买").append(esc(i[3])).append("?\" href=\"").append(SITE).append("/order?id=").append(i[1]).append("&amp;qty=1\"/>")
                .append("<item id=\"order\" type=\"post\" href=\"").append(SITE).append("/order?id=").append(i[1]).append("&amp;qty={!qty.value}&amp;date={!ddate.value}\"/>")
                .append("</action>").append(styles());
        b.append("<body background-color=\"#ffffffff\"><p id=\"itemname\" class=\"title\">").append(esc(i[3])).append("</p>")
                .append("<img src=\"").append(img(i[1], 200, 200)).append("\" alt=\"").append(esc(i[3])).append("\" width=\"200\" height=\"200\"/>")
                .append("<p id=\"itemprice\" class=\"price\">¥").append(i[4]).append("</p>")
                .append("<p class=\"text\">").append(esc(i[6])).append("</p><hr type=\"dashed\"/>")
                .append("<input id=\"qty\" class=\"field\" type=\"text\" title=\"数量\" value=\"1\" isNumber=\"true\" notNull=\"true\" maxlength=\"3\"/>")
                .append("<input id=\"ddate\" class=\"field\" type=\"date\" title=\"送货日期\"/>")
                .append("<button id=\"buybutton\" class=\"btn\" name=\"立即购买\" onclick=\"buy\"/><button class=\"btn\" name=\"提交订单\" onclick=\"order\"/>")
                .append("<button id=\"favaddbutton\" class=\"btn\" name=\"加入收藏\" onclick=\"favadd\"/><button id=\"favremovebutton\" class=\"btn\" name=\"取消收藏\" onclick=\"favremove\"/>")
                .append("<a class=\"link\" onclick=\"goback\">返回</a><a id=\"homelink\" class=\"link\" onclick=\"gohome\">首页</a></body></mxml>");
        return b.toString();
    }

    /** The password arrives encrypted with the page key; it is checked with the app's own CryptUtil. */
    private String login(String name, String pwd) throws Exception {
        String plain = null;
        if (pwd != null) {
            byte[] bytes = CryptUtil.decryptString(pwd, HandleKey.getPageKey());
            plain = bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }
        boolean ok = false;
        for (String[] m : all("member")) {
            ok |= m[1].equals(name) && m[2].equals(plain);
        }
        return listPage(ok ? "登录成功,欢迎 " + name : "会员名或密码错误", new ArrayList<String[]>(), null);
    }

    private String order(String[] i, String qty, String date) {
        int n = number(qty, 1);
        String when = date == null || date.length() == 0 ? "" : ",送货日期 " + date;
        return listPage("订单已提交: " + i[3] + " x " + n + ",共 ¥" + String.format(Locale.US, "%.2f", n * Double.parseDouble(i[4])) + when,
                new ArrayList<String[]>(), null);
    }

    /** The ajax fragment: the three cheapest items. */
    private String hot() {
        List<String[]> items = new ArrayList<String[]>(all("item"));
        items.sort((a, b) -> Double.compare(Double.parseDouble(a[4]), Double.parseDouble(b[4])));
        StringBuilder b = new StringBuilder("<div><p class=\"head\">热卖推荐</p>");
        for (String[] i : items.subList(0, Math.min(3, items.size()))) {
            b.append(itemRow(i));
        }
        return b.append("</div>").toString();
    }

    private String widgetFeed() {
        StringBuilder b = new StringBuilder("<widget>");
        for (String[] i : all("item")) {
            b.append("<item type=\"list\" href=\"").append(SITE).append("/item?id=").append(i[1]).append("\" img=\"")
                    .append(img(i[1], 64, 64)).append("\" msg=\"").append(esc(i[3])).append("\" price=\"¥").append(i[4]).append("\"/>");
        }
        for (String[] c : all("coupon")) {
            b.append("<item type=\"bgtext\" href=\"").append(HOME).append("\" img=\"").append(img("coupon", 240, 80))
                    .append("\" condition=\"").append(esc(c[1])).append("\" price=\"¥").append(c[2]).append("\" date=\"有效期至 ").append(c[3]).append("\"/>");
        }
        for (String[] n : all("notice")) {
            b.append("<item type=\"text\" href=\"").append(HOME).append("\" msg=\"").append(esc(n[1])).append("\"/>");
        }
        return b.append("</widget>").toString();
    }

    /** Gives the queued notifications once each. */
    private synchronized String pushFeed() {
        StringBuilder b = new StringBuilder("<mxml>");
        for (String[] n : pushQueue) {
            b.append("<notification title=\"").append(esc(n[0])).append("\"")
                    .append(n[1] == null || n[1].length() == 0 ? "" : " url=\"" + esc(n[1]) + "\"")
                    .append(">").append(esc(n[2])).append("</notification>");
        }
        pushQueue.clear();
        return b.append("</mxml>").toString();
    }

    /** The pictures that pages show first, to be kept in the app's cache. */
    private String cacheXml() {
        StringBuilder b = new StringBuilder("<resources>");
        for (String[] c : all("category")) {
            b.append("<resource key=\"").append(img("banner-" + c[1], 300, 100)).append("\" url=\"http://192.168.0.107/img/banner-")
                    .append(c[1]).append(".png?w=300&amp;h=100\"/>");
        }
        return b.append("</resources>").toString();
    }

    private String html(String path) {
        String[] shop = shop();
        String body = path.equals("/map") ? "<p>地址: " + esc(shop[3]) + "</p><p>电话: " + shop[4] + "</p>"
                : "<p>" + esc(all("notice").get(0)[1]) + "</p><p><a href=\"" + HOME + "\">返回店铺</a></p>";
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(shop[1]) + "</title></head><body>" + body + "</body></html>";
    }

    /** The shop's app package: an archive that carries the catalogue. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bos);
        zip.putNextEntry(new ZipEntry("assets/catalogue.txt"));
        StringBuilder b = new StringBuilder();
        for (List<String[]> kind : catalogue.values()) {
            for (String[] r : kind) {
                b.append(String.join("\t", r)).append('\n');
            }
        }
        zip.write(b.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bos.toByteArray();
    }

    /** A placeholder picture: one solid colour, w x h. */
    private static byte[] png(int rgb, int w, int h) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = y * (w * 3 + 1) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}

// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. Web answers the pages under /web/ that AppConfigs.getWebUrl() and webServiceUrl point
// at: the clause pages come from the data set, Major, LearningReport and PartnerPlan are built from
// the state.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Builds the HTML of one page; null means no such page. */
final class Web {

    private static final String[] ACTIVITY = {"看动画", "听儿歌", "趣味练习", "配音", "开宝箱", "家长课堂"};

    private final Store store;

    Web(Store store) {
        this.store = store;
    }

    /** Page NAME with its query parameters (token, clientType, timestamp, appVersion and the page's own). */
    String page(String name, Map<String, String> query) {
        Store.Account user = userOf(query.get("token"));
        switch (name) {
            case "Major":
                return major(user);
            case "LearningReport":
                return learningReport(user, query);
            case "PartnerPlan":
                return partnerPlan(user, query);
            default:
                if (!name.matches("[A-Za-z]+")) return null;
                byte[] b = Store.resource("web/" + name + ".html");
                return b == null ? null : new String(b, StandardCharsets.UTF_8);
        }
    }

    private Store.Account userOf(String token) {
        Store.Session s = token == null ? null : store.sessions.get(token);
        return s == null || s.expired() ? null : store.accounts.get(s.userId);
    }

    /** The purchase page: every level with its price and whether this user has bought it. */
    private String major(Store.Account user) {
        StringBuilder b = new StringBuilder("<h1>星星英语系统课</h1>");
        if (user == null) {
            b.append("<p>登录后即可购买课程。</p><button id='login' onclick='send({code:31})'>去登录</button>");
        } else {
            b.append("<p>").append(esc(user.babyName.isEmpty() ? "宝贝" : user.babyName)).append("，选择要学习的级别：</p>");
        }
        b.append("<ul>");
        for (JsonObject level : store.levels()) {
            int id = level.get("id").getAsInt();
            int price = level.get("price").getAsInt();
            boolean paid = user != null && user.paidLevels.contains(id);
            b.append("<li class='level' data-level='").append(id).append("'>").append(esc(Store.text(level, "name")))
                    .append(" · ").append(level.getAsJsonArray("units").size()).append("个单元 · ¥").append(price).append(" · ");
            if (paid) {
                b.append("<span class='paid'>已购买</span>");
            } else if (user != null) {
                b.append("<span class='unpaid'>未购买</span> <button onclick='send({code:10,level:").append(id)
                        .append(",price:").append(price).append("})'>购买</button>");
            } else {
                b.append("<span class='unpaid'>未购买</span>");
            }
            b.append("</li>");
        }
        b.append("</ul>");
        if (user != null) {
            long now = System.currentTimeMillis();
            b.append("<h2>我的优惠券</h2><ul>");
            int n = 0;
            for (Store.Coupon c : user.coupons) {
                if (c.end < now) continue;
                n++;
                b.append("<li>").append(esc(c.name)).append("：满").append(c.miniCost).append("减").append(c.amount)
                        .append("，有效期至").append(Store.time(c.end), 0, 10).append("</li>");
            }
            if (n == 0) b.append("<li>暂无可用优惠券</li>");
            b.append("</ul>");
        }
        b.append("<button onclick='send({code:30})'>返回首页</button>");
        return html("系统课", b.toString());
    }

    /** One unit's report: study time per activity, words and sentences, for the user in the link or the token. */
    private String learningReport(Store.Account tokenUser, Map<String, String> q) {
        Store.Account user = tokenUser;
        String userId = q.get("userId");
        if (userId != null && userId.matches("\\d{1,9}")) user = store.accounts.get(Integer.parseInt(userId));
        String unitText = q.getOrDefault("unitId", "");
        JsonObject unit = unitText.matches("\\d{1,9}") ? store.unit(Integer.parseInt(unitText)) : null;
        if (user == null || unit == null) return html("学习报告", "<h1>学习报告</h1><p class='missing'>报告不存在</p>");
        int unitId = unit.get("id").getAsInt();
        int[] seconds = new int[ACTIVITY.length];
        for (Store.Study s : user.studies) {
            if (s.unitId == unitId) seconds[s.type] += s.seconds;
        }
        String name = user.babyName.isEmpty() ? "宝贝" : user.babyName;
        StringBuilder b = new StringBuilder("<h1>").append(esc(name)).append("的学习报告</h1>");
        b.append("<p>Level ").append(store.levelOfUnit(unitId)).append(" · ").append(esc(Store.text(unit, "name")))
                .append("1".equals(q.get("isExperience")) ? "（体验课）" : "").append("</p><table>");
        int total = 0;
        for (int i = 0; i < ACTIVITY.length; i++) {
            if (seconds[i] == 0) continue;
            total += seconds[i];
            b.append("<tr><td>").append(ACTIVITY[i]).append("</td><td>").append(minutes(seconds[i])).append("</td></tr>");
        }
        b.append("<tr><th>合计</th><th id='total'>").append(minutes(total)).append("</th></tr></table>");
        b.append("<h2>本单元单词</h2><p id='words'>");
        for (JsonElement w : unit.getAsJsonArray("words")) b.append(esc(w.getAsString())).append(' ');
        b.append("</p><h2>本单元句子</h2><ul>");
        for (JsonElement s : unit.getAsJsonArray("sentences")) b.append("<li>").append(esc(s.getAsString())).append("</li>");
        b.append("</ul>");
        return html("学习报告", b.toString());
    }

    /** The partner plan: the user's application, and with toCommission=1 a paid partner's commission. */
    private String partnerPlan(Store.Account user, Map<String, String> q) {
        StringBuilder b = new StringBuilder("<h1>星星英语合伙人计划</h1>");
        if (user == null) {
            b.append("<p>登录后即可加入合伙人计划。</p>");
        } else {
            boolean applied = false;
            for (Store.Upload u : user.uploads) {
                if (u.type.equalsIgnoreCase("partner")) applied = true;
            }
            b.append("<p id='apply'>").append(applied ? "申请图片已提交" : "请上传申请图片").append("</p>")
                    .append("<button onclick='send({code:91})'>上传申请图片</button>");
            if (user.isPaid()) {
                b.append("<button onclick='send({code:90})'>我的推广海报</button><button onclick='send({code:20})'>分享给好友</button>");
            } else {
                b.append("<p class='unpaid'>购买系统课后即可推广赚取佣金</p>");
            }
            if ("1".equals(q.get("toCommission")) && user.isPaid()) {
                b.append("<h2>我的佣金</h2><p id='commission'>累计¥").append(user.totalAmount).append("，待结算¥")
                        .append(user.preAmount).append("，已提现¥").append(user.withdrawAmount).append("</p>");
            }
        }
        b.append("<button onclick='send({code:92})'>刷新</button><button onclick='send({code:30})'>返回</button>");
        return html("合伙人计划", b.toString());
    }

    private static String minutes(int seconds) {
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<!-- Page of the stand-in for the app's web host, which can't be had here. -->\n"
                + "<html lang='zh-CN'><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}"
                + "li{margin:6px 0}.paid{color:#2a2}.unpaid{color:#c60}td,th{padding:4px 12px;text-align:left}</style>"
                + "<script>function send(o){var t=JSON.stringify(o);if(window.androidCallback){androidCallback.postMessage(t);}"
                + "else{document.getElementById('out').textContent=t;}}</script></head><body>"
                + body + "<pre id='out'></pre></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}

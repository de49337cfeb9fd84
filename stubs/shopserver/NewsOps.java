// Server stand-in: the news (article classes, article lists with the header slider, an article as JSON or as
// the HTML page the app's WebView loads) and the members' comments on articles.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static shopserver.ShopServer.ERROR_FAIL;
import static shopserver.ShopServer.ERROR_NO_DATA;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.okList;
import static shopserver.ShopState.str;

class NewsOps {

	static void register(ShopServer s) {
		s.on("article", "articleClass", NewsOps::articleClass);
		s.on("article", "articleList", NewsOps::articleList);
		s.on("article", "articleInfo", NewsOps::articleInfo);
		s.on("comment", "comment_list", NewsOps::commentList);
		s.on("comment", "comment_save", NewsOps::commentSave);
	}

	/** The classes under class_id (0 = the top level), by class_sort. */
	static Object articleClass(ShopServer.Request r) {
		List<JsonObject> classes = ShopState.filter(r.state.articleClasses, "class_patent_id", r.get("class_id", "0"));
		classes.sort((a, b) -> Integer.compare(a.get("class_sort").getAsInt(), b.get("class_sort").getAsInt()));
		List<JsonObject> page = r.page(classes);
		if (page.isEmpty()) throw new ShopServer.Fail(ERROR_NO_DATA, "暂无分类");
		JsonObject data = new JsonObject();
		data.add("category_list", ShopServer.GSON.toJsonTree(page));
		return ok(data);
	}

	/**
	 * The shown articles of a class, newest first, paged; on the first page scroll_list holds those with a big
	 * image (the header slider).
	 */
	static Object articleList(ShopServer.Request r) {
		String classId = r.need("class_id", "请选择分类");
		List<JsonObject> articles = new ArrayList<JsonObject>();
		for (JsonObject a : ShopState.filter(r.state.articles, "ac_id", classId)) {
			if ("1".equals(str(a, "article_show"))) articles.add(a);
		}
		articles.sort((a, b) -> Long.compare(b.get("article_publish_time").getAsLong(), a.get("article_publish_time").getAsLong()));
		JsonArray list = new JsonArray(), scroll = new JsonArray();
		for (JsonObject a : r.page(articles)) list.add(item(a));
		if (r.firstPage()) {
			for (JsonObject a : articles) {
				if (!str(a, "article_big_image").isEmpty()) scroll.add(item(a));
			}
		}
		JsonObject data = new JsonObject();
		data.add("article_list", list);
		data.add("scroll_list", scroll);
		return ok(data);
	}

	/** A NewsItemModel: the article without its body. */
	static JsonObject item(JsonObject article) {
		JsonObject v = ShopState.publicCopy(article);
		v.remove("article_content");
		return v;
	}

	/**
	 * An article by article_id (id in a push): with return_type=html the page the app's WebView shows, else the
	 * article as JSON.
	 */
	static Object articleInfo(ShopServer.Request r) {
		String id = r.get("article_id", r.get("id"));
		JsonObject a = ShopState.find(r.state.articles, "article_id", id);
		if (a != null && !"1".equals(str(a, "article_show"))) a = null;
		if ("html".equals(r.get("return_type"))) {
			if (a == null) return ShopServer.Raw.html("<html><head><meta charset=\"utf-8\"></head><body><p>文章不存在</p></body></html>");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(a.get("article_publish_time").getAsLong() * 1000));
			String image = str(a, "article_big_image");
			return ShopServer.Raw.html("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
					+ "<title>" + str(a, "article_title") + "</title></head><body><h3>" + str(a, "article_title") + "</h3>"
					+ "<p style=\"color:#999\">" + str(a, "article_author") + " " + str(a, "article_origin") + " " + time + "</p>"
					+ (image.isEmpty() ? "" : "<p><img src=\"" + image + "\" style=\"max-width:100%\"/></p>")
					+ str(a, "article_content") + "</body></html>");
		}
		if (a == null) throw new ShopServer.Fail(ERROR_FAIL, "文章不存在");
		return ok(ShopState.publicCopy(a));
	}

	/** The comments on an object (an article), newest first, in one page. */
	static Object commentList(ShopServer.Request r) {
		String objectId = r.need("comment_object_id", "暂无评论");
		String type = r.get("comment_type", "article");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : r.state.comments) {
			if (objectId.equals(str(c, "comment_object_id")) && type.equals(str(c, "comment_type"))) found.add(0, c);
		}
		JsonObject reply = okList(r, found, "暂无评论");
		reply.addProperty("hasmore", false);
		reply.addProperty("page_total", 1);
		return reply;
	}

	/** A member's comment on an article. The reply has no data (the app reads it as a list and as one comment). */
	static Object commentSave(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		String message = r.get("comment_message", "").trim();
		if (message.isEmpty()) throw new ShopServer.Fail(ERROR_FAIL, "评论内容不能为空");
		String type = r.get("comment_type", "article");
		String objectId = r.get("comment_object_id");
		if (!"article".equals(type) || ShopState.find(r.state.articles, "article_id", objectId) == null) {
			throw new ShopServer.Fail(ERROR_FAIL, "文章不存在");
		}
		JsonObject c = new JsonObject();
		c.addProperty("comment_id", ShopState.nextId(r.state.comments, "comment_id"));
		c.addProperty("comment_message", message);
		c.addProperty("comment_type", type);
		c.addProperty("comment_object_id", objectId);
		c.addProperty("comment_member_id", m.member_id);
		c.addProperty("comment_time", String.valueOf(ShopState.now()));
		c.addProperty("comment_quote", "");
		c.addProperty("comment_up", "0");
		c.addProperty("member_name", m.member_name);
		c.addProperty("member_avatar", m.avatar);
		c.addProperty("agent_appid", r.get("agent_appid", ""));
		r.state.comments.add(c);
		return ok(null, "评论成功");
	}
}

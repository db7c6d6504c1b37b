// Stands in for the profile part of the app's server: profile edits, the 8-photo album, the profile background and password change.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile {

	private static final String[] TEXTS = {"nickName", "avtor", "mobile", "email", "personalWords", "qq", "weixin", "descs", "hobby"};
	private static final String[] NUMBERS = {"sex", "provinceId", "cityId", "district"};
	private static final Map<Integer, List<JSONObject>> ALBUMS = new HashMap<>();
	private static final Map<Integer, String> PASSWORD_CODES = new HashMap<>();
	private static int nextImgId = 1;
	private static String background;

	static void routes() throws Exception {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE0, 0x3C, 0x3C));
		g.fillRect(0, 0, 64, 32);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		background = StubServer.storeUpload(png.toByteArray(), "png");

		StubServer.route("/user/modify", c -> {
			JSONObject user = c.user();
			JSONObject body = c.body();
			for (String field : new String[] {"mobile", "email"}) {
				String value = body.optString(field, "");
				JSONObject owner = Accounts.byField(field, value);
				if (owner != null && owner != user) {
					throw new StubServer.Refused(field.equals("mobile") ? "该手机号已被使用" : "该邮箱已被绑定");
				}
			}
			for (String field : TEXTS) {
				if (body.has(field)) {
					String value = body.getString(field);
					user.put(field, value.isEmpty() || value.equals("null") ? JSONObject.NULL : value);
				}
			}
			for (String field : NUMBERS) {
				user.put(field, body.optInt(field, user.getInt(field)));
			}
			if (body.has("affection")) {
				user.put("affection", body.get("affection") instanceof Number ? body.getInt("affection") : JSONObject.NULL);
			}
			if (body.has("birthday")) {
				user.put("birthday", body.optLong("birthday"));
			}
			user.put("emailBound", !user.isNull("email"));
			c.message = "修改成功";
			return null;
		});

		StubServer.route("/user/eightimg/bg", c -> background);

		StubServer.route("/user/eightimg/upload", c -> {
			List<JSONObject> album = ALBUMS.computeIfAbsent(c.user().getInt("id"), k -> new ArrayList<>());
			byte[] data = c.exchange.getRequestBody().readAllBytes();
			String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> parts = new HashMap<>();
			String fileName = "photo.jpg";
			for (String part : new String(data, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
				if (head > 0 && name.find() && name.start() < head) {
					parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
					if (name.group(3) != null) {
						fileName = name.group(3);
					}
				}
			}
			if (!parts.containsKey("file") || !parts.containsKey("imgId")) {
				throw new StubServer.Refused("图片上传失败");
			}
			String url = StubServer.storeUpload(parts.get("file").getBytes(StandardCharsets.ISO_8859_1),
					fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
			int imgId = Integer.parseInt(parts.get("imgId").trim());
			if (imgId == 0) {
				if (album.size() >= 8) {
					throw new StubServer.Refused("最多上传8张图片");
				}
				album.add(new JSONObject().put("id", nextImgId++).put("url", url));
			} else {
				picture(album, imgId).put("url", url);
			}
			c.message = "上传成功";
			return url;
		});

		StubServer.route("/user/eightimg/list", c -> album(c.user().getInt("id")));

		StubServer.route("/user/eightimg/delete", c -> {
			List<JSONObject> album = ALBUMS.computeIfAbsent(c.user().getInt("id"), k -> new ArrayList<>());
			album.remove(picture(album, Integer.parseInt(c.arg("id"))));
			c.message = "删除成功";
			return null;
		});

		StubServer.route("/user/modifypasswordcode", c -> {
			JSONObject user = c.user();
			if (!user.getString("password").equals(c.arg("password"))) {
				throw new StubServer.Refused("旧密码错误");
			}
			if (user.isNull("mobile")) {
				throw new StubServer.Refused("请先绑定手机号");
			}
			String code = StubServer.randomCode(6);
			PASSWORD_CODES.put(user.getInt("id"), code);
			StubServer.log("SMS code for " + user.getString("mobile") + ": " + code);
			c.message = "验证码已发送";
			return null;
		});

		StubServer.route("/user/modifypassword", c -> {
			JSONObject user = c.user();
			if (!user.getString("password").equals(c.arg("oldPassword"))) {
				throw new StubServer.Refused("旧密码错误");
			}
			if (!c.arg("code").equals(PASSWORD_CODES.get(user.getInt("id")))) {
				throw new StubServer.Refused("验证码错误");
			}
			PASSWORD_CODES.remove(user.getInt("id"));
			user.put("password", c.arg("newPassword"));
			c.message = "修改密码成功";
			return null;
		});
	}

	/** Called by the photo upload for an avatar (type 1): the user's new avatar path. */
	static void avatarUploaded(JSONObject user, String path) {
		user.put("avtor", path);
	}

	/** A user's 8-photo album as the app reads it: each picture's id and path. */
	static JSONArray album(int userId) {
		JSONArray pictures = new JSONArray();
		for (JSONObject picture : ALBUMS.getOrDefault(userId, new ArrayList<>())) {
			pictures.put(new JSONObject(picture.toMap()));
		}
		return pictures;
	}

	private static JSONObject picture(List<JSONObject> album, int id) {
		for (JSONObject picture : album) {
			if (picture.getInt("id") == id) {
				return picture;
			}
		}
		throw new StubServer.Refused("图片不存在");
	}
}

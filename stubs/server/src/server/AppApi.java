/*
 * Stand-in backend: the version check and the files it serves (APK, seed images, uploads).
 */
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

final class AppApi {

	private AppApi() {
	}

	/**
	 * CommonAPI.updateVersion (GET updateversion) → {"android_patient":{apkVersionCode,
	 * apkVersionName, apkUpdateContent, apkDownloadUrl}}.
	 */
	static Object version(Req r) {
		Map<String, Object> v = r.db.release;
		return Json.obj("android_patient", Json.obj(
				"apkVersionCode", Store.num(v.get("apkVersionCode")),
				"apkVersionName", Store.str(v.get("apkVersionName")),
				"apkUpdateContent", Store.str(v.get("apkUpdateContent")),
				"apkDownloadUrl", r.abs("/download/" + Store.str(v.get("file")))));
	}

	/** GET /download/…, /static/… (files/ beside seed.json) and /upload/… (stored uploads). */
	static Object file(Req r) throws Exception {
		String p = r.rawPath;
		if (p.toLowerCase().startsWith("/index.php"))
			p = p.substring("/index.php".length());
		byte[] data = r.db.uploads.get(p);
		if (data == null && !p.contains("..")) {
			Path f = r.db.dir.resolve("files").resolve(p.substring(1));
			if (Files.isRegularFile(f))
				data = Files.readAllBytes(f);
		}
		if (data == null)
			return new Server.Raw(404, "text/plain; charset=utf-8", ("not found: " + p).getBytes("UTF-8"));
		return new Server.Raw(200, type(p), data);
	}

	private static String type(String p) {
		String s = p.toLowerCase();
		if (s.endsWith(".png"))
			return "image/png";
		if (s.endsWith(".jpg") || s.endsWith(".jpeg"))
			return "image/jpeg";
		if (s.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		if (s.endsWith(".amr"))
			return "audio/amr";
		return "application/octet-stream";
	}
}

package com.alrivo;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class LocalWebResourceRouter {
	public static class ResolvedRoute {
		public final Resolver resolver;

		ResolvedRoute(Resolver resolver) {
			this.resolver = resolver;
		}
	}

	public static class ResourceResponse {
		public String mimeType;
		public String encoding;
		public InputStream data;
		public int statusCode;
		public Map<String, String> headers;
	}

	public static class Resolver {
		final String key;
		final File root;

		Resolver(String key) {
			this.key = key;
			root = new File(Unzipper.gameFiles, key);
		}

		public String rewriteUrl(String url) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return url;
			}
			while (url.startsWith("/")) {
				url = url.substring(1);
			}
			return "https://" + key + "/" + url;
		}

		public ResourceResponse resolve(String method, String url) throws IOException {
			if (!"GET".equalsIgnoreCase(method)) {
				return null;
			}
			String path = Uri.parse(url).getPath();
			if (path == null || path.isEmpty()) {
				path = "/";
			}
			if (path.endsWith("/")) {
				path += "index.html";
			}
			File file = new File(root, path);
			// Canonical paths resolve .. and links, so /../other/x lands outside root and is
			// refused. The appended separator keeps a sibling folder such as keyX from passing as
			// key.
			if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
				return null;
			}
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			if (mime == null) {
				mime = "application/octet-stream";
			}
			boolean text = mime.startsWith("text/") || mime.endsWith("javascript") || mime.endsWith("json") || mime.endsWith("xml");
			ResourceResponse r = new ResourceResponse();
			r.mimeType = mime;
			r.encoding = text ? "utf-8" : null;
			r.data = new FileInputStream(file);
			r.statusCode = 200;
			r.headers = new HashMap<>();
			r.headers.put("Access-Control-Allow-Origin", "*");
			return r;
		}
	}

	public static String keyFromUrl(String url) {
		return Uri.parse(url).getHost();
	}

	public static ResolvedRoute resolve(String key) {
		return new ResolvedRoute(new Resolver(key));
	}
}

/*
 * Stands in for the app's server, which cannot be had here. This is not the real server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request's fields (query string, url-encoded or multipart body) and its uploaded files. */
final class Request {

	/** A file part of a multipart body: the file's own name and its bytes. */
	static final class Upload {
		final String name;
		final byte[] data;

		Upload(String name, byte[] data) {
			this.name = name;
			this.data = data;
		}
	}

	final Map<String, String> params = new HashMap<>();
	final List<Upload> files = new ArrayList<>();

	/** The field's value, "" when absent. */
	String param(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.addQuery(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			request.addMultipart(body, boundary(type));
		} else if (body.length > 0) {
			request.addQuery(new String(body, StandardCharsets.UTF_8));
		}
		return request;
	}

	private void addQuery(String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	private void addMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headersEnd = indexOf(body, blankLine, start);
			if (headersEnd < 0) {
				break;
			}
			int end = indexOf(body, next, headersEnd + 4);
			if (end < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headersEnd + 4, end);
			addPart(headers, data);
			at = end + 2;
		}
	}

	private void addPart(String headers, byte[] data) {
		String disposition = "";
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				disposition = line.substring(line.indexOf(':') + 1);
			}
		}
		String name = dispositionParam(disposition, "name");
		String fileName = dispositionParam(disposition, "filename");
		Matcher encoded = Pattern.compile("(?i);\\s*filename\\*=UTF-8''([^;\\s]+)").matcher(disposition);
		if (encoded.find()) {
			fileName = decode(encoded.group(1));
		}
		if (fileName != null) {
			files.add(new Upload(fileName, data));
		} else if (name != null) {
			params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String dispositionParam(String disposition, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "=\"([^\"]*)\"").matcher(disposition);
		return m.find() ? m.group(1) : null;
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1) : "";
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

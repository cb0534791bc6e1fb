/*
 * Parses a URL once with Uri.parse and keeps its encoded path, query and fragment as parts that
 * can be replaced one by one. build gives only the scheme and authority of the parsed URL.
 * toUrlString joins that base with whichever parts are not null.
 */
package android.net;

/**
 * A URL taken apart into its base (scheme and authority), path, query and fragment.
 */
public class UrlBuilder {

	private final Uri uri;
	private String path;
	private String query;
	private String fragment;

	public UrlBuilder(String url) {
		uri = Uri.parse(url);
		path = uri.getEncodedPath();
		query = uri.getEncodedQuery();
		fragment = uri.getEncodedFragment();
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	/**
	 * scheme://authority, the base that relative links are put after.
	 */
	public String build() {
		return uri.getScheme() + "://" + uri.getEncodedAuthority();
	}

	public String toUrlString() {
		StringBuilder sb = new StringBuilder(build());
		if (path != null) {
			sb.append(path);
		}
		if (query != null) {
			sb.append('?').append(query);
		}
		if (fragment != null) {
			sb.append('#').append(fragment);
		}
		return sb.toString();
	}
}

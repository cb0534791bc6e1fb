/*
 * Holds one scan entry as four strings with no setters. VGuard.getScanList returns lists of these
 * and sendReport posts them; the default constructor gives empty strings and status "1".
 */
package kr.co.zenvenix.vguard2;

public class ScanItem {
	private String name;
	private String path;
	private String version;
	private String status;

	public ScanItem() {
		name = "";
		path = "";
		version = "";
		status = "1";
	}

	public ScanItem(String name, String path, String version, String status) {
		this.name = name;
		this.path = path;
		this.version = version;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getVersion() {
		return version;
	}

	public String getStatus() {
		return status;
	}
}

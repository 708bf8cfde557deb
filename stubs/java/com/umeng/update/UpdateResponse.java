// Stand-in for the Umeng update SDK, which no registry serves: the newer version that update() found.
package com.umeng.update;

public class UpdateResponse {
	final int version;

	UpdateResponse(int version) {
		this.version = version;
	}
}

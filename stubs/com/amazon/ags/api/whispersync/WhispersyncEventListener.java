/* Stand-in for Amazon GameCircle (not served by any registry): only the members this project calls. */
package com.amazon.ags.api.whispersync;

/** Told about Whispersync events. */
public interface WhispersyncEventListener {
	void onNewCloudData();

	void onDataUploadedToCloud();

	void onThrottled();

	void onDiskWriteComplete();
}

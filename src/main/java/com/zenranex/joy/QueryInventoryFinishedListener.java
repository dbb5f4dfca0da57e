package com.zenranex.joy;

import java.util.List;

/** The platform orders of the purchases that the store still holds; null when it can't be asked. */
public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(List<String> payList);
}

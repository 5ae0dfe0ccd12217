package com.nornezo.module.datafetch;

/**
 * Callbacks of DataFetchModule, called on the main thread.
 */
public interface DataFetchListener {
	interface ObjectListener {
		/**
		 * @param resultCode 0 on success, else the HTTP status or DataFetchModule.ERROR_*
		 */
		void onObjectGet(int resultCode, String errorText, ObjectBase data);
	}
}

package com.bridalio.Interface;

import com.bridalio.activity.MainActivity;

/**
 * Callbacks of com.bridalio.utils.AsyncTask: the job run off the UI thread, the hook run before it
 * and the hook run with its result.
 */
public interface IAsyncTask {

	/**
	 * The background job. param is the object given to AsyncTask.start; the returned object is
	 * handed to setOnCompeteTask.onComplete as result.
	 */
	public interface ITask {
		Object executeTask(Object param);
	}

	/**
	 * Runs on the UI thread with the value executeTask returned.
	 */
	public interface setOnCompeteTask {
		void onComplete(int command, MainActivity controller, Object result);
	}

	/**
	 * Runs on the UI thread before executeTask, with the same param.
	 */
	public interface setOnPreExecute {
		void onPreExucute(Object param);
	}
}

package net.eldazo.zhiquan.qiugang.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool.
 */
public class TaskUtils {

	@SafeVarargs
	public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> task,
			Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}

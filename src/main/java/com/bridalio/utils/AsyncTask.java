package com.bridalio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Global;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs an IAsyncTask.ITask off the UI thread. On the UI thread it calls onPreExucute and shows the
 * configured progress dialog before the job, and after it closes the dialog and hands the job's
 * result to the setOnCompeteTask listener. A stopped or cancelled task never reports.
 * Tasks set to run immediately get a thread at once; the others run one at a time, in the order
 * they were started.
 */
public class AsyncTask {
	
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncTask");
			thread.setDaemon(true);
			return thread;
		}
	};
	private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(threadFactory);
	private static final ExecutorService immediateExecutor = Executors.newCachedThreadPool(threadFactory);
	
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean runImmediately = false;
	
	// progress dialog: 0 spinner, 1 horizontal bar driven by updateProgress
	private int dialogType = 0;
	private boolean cancelable = false;
	private boolean showDialog = false;
	private String message;
	private ProgressDialog dialog;
	
	private IAsyncTask.setOnCompeteTask completeListener;
	private IAsyncTask.setOnPreExecute preExecuteListener;
	
	private volatile boolean cancelled = false;
	private volatile boolean finished = false;
	private Thread worker;
	
	public AsyncTask(Context context){
		this.context = context;
	}
	
	public void setRunImmediately(boolean runImmediately){
		this.runImmediately = runImmediately;
	}
	
	/**
	 * The dialog shows only when the task was made with an Activity.
	 */
	public void configProcessDialog(int dialogType, boolean cancelable, boolean showDialog, String message){
		this.dialogType = dialogType;
		this.cancelable = cancelable;
		this.showDialog = showDialog;
		this.message = message;
	}
	
	public void setOnCompleteTaskListener(IAsyncTask.setOnCompeteTask listener){
		this.completeListener = listener;
	}
	
	public void setOnPreExcute(IAsyncTask.setOnPreExecute listener){
		this.preExecuteListener = listener;
	}
	
	public void start(final Object param, final IAsyncTask.ITask task){
		final Runnable job = new Runnable() {
			@Override
			public void run() {
				synchronized (AsyncTask.this) {
					if(cancelled)
						return;
					worker = Thread.currentThread();
				}
				final Object result;
				try {
					result = task.executeTask(param);
				} finally {
					synchronized (AsyncTask.this) {
						worker = null;
						// an interrupt from cancel must not reach the next job on this thread
						Thread.interrupted();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(result);
					}
				});
			}
		};
		Runnable begin = new Runnable() {
			@Override
			public void run() {
				if(cancelled)
					return;
				if(preExecuteListener != null)
					preExecuteListener.onPreExucute(param);
				showProcessDialog();
				(runImmediately ? immediateExecutor : serialExecutor).execute(job);
			}
		};
		if(Looper.myLooper() == Looper.getMainLooper())
			begin.run();
		else
			handler.post(begin);
	}
	
	public void stop(){
		cancel(true);
	}
	
	/**
	 * Like android.os.AsyncTask.cancel: the result is dropped, and with mayInterruptIfRunning the
	 * worker thread is interrupted. False when the task had already finished.
	 */
	public boolean cancel(boolean mayInterruptIfRunning){
		synchronized (this) {
			cancelled = true;
			if(mayInterruptIfRunning && worker != null)
				worker.interrupt();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissProcessDialog();
			}
		});
		return !finished;
	}
	
	/**
	 * percent 0..100 for the horizontal dialog; may be called from the worker thread.
	 */
	public void updateProgress(final int percent){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(dialog != null)
					dialog.setProgress(percent);
			}
		});
	}
	
	private void finish(Object result){
		finished = true;
		dismissProcessDialog();
		if(!cancelled && completeListener != null){
			MainActivity controller = context instanceof MainActivity ? (MainActivity) context : Global.mainActivity;
			completeListener.onComplete(0, controller, result);
		}
	}
	
	private void showProcessDialog(){
		if(!showDialog || !(context instanceof Activity) || ((Activity) context).isFinishing())
			return;
		dialog = new ProgressDialog(context);
		if(dialogType == ProgressDialog.STYLE_HORIZONTAL){
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
		}else{
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		if(message != null)
			dialog.setMessage(message);
		dialog.show();
	}
	
	private void dismissProcessDialog(){
		// A dialog whose activity is gone is no longer attached to a window.
		if(dialog != null && dialog.isShowing() && !((Activity) context).isDestroyed())
			dialog.dismiss();
		dialog = null;
	}
}

/*
 * Gives a task a time limit: startTimer posts the task itself to a Handler, and after 7000 ms run
 * cancels it with interruption if it is still running. startTimer needs onPreExecute to have
 * created the Handler first.
 */
package com.valvato.mgf.async;

import android.os.AsyncTask;
import android.os.Handler;

public abstract class ShortAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements Runnable {

	// For sync fetching of data
	protected final static int SYNC_MAX_DURATION_MILLIS = 7000;

	// Timer for cancelling sync
	private Handler mHandler;
	
	public ShortAsyncTask() {
		super();
	}

	@Override
	public void run() {
		if(getStatus() == AsyncTask.Status.RUNNING) {
			cancel(true);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mHandler = new Handler();
	}
	
	protected void startTimer() {
		mHandler.postDelayed(this, SYNC_MAX_DURATION_MILLIS);
	}
	
}

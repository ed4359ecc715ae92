/*
 * Runs one HTTP call on a background thread and hands the ServiceResponse to an AsyncResponse
 * callback on the UI thread. The constructor stores the URL, parameters, method and callback.
 * onPreExecute reads the progress flag, so showProgress must be called before execute for the
 * dialog to appear. doInBackground configures a ServiceCall with a JSON content type and invokes
 * it, and onPostExecute delivers the result and then hides the dialog.
 */
package com.privotix.travel.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.privotix.travel.R;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceCall;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.http.client.WebServiceException;

import java.util.HashMap;

public class ServiceCallAsync extends AsyncTask<String, Void, ServiceResponse> {

	Context context;
	HashMap serviceParams;
	ProgressDialog pdialog;
	String url;
	String methodType;
	/**
	 * Read in both onPreExecute and onPostExecute, so it should not change while the task runs.
	 */
	Boolean showProgress = false;

	AsyncResponse asyncResponse;

	public ServiceCallAsync(Context context, HashMap serviceParams, String url,
			String methodType, AsyncResponse asyncResponse) {
		this.context = context;
		this.serviceParams = serviceParams;
		this.url = url;
		this.asyncResponse = asyncResponse;
		this.methodType = methodType;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress)
			showProgressDialog();
		super.onPreExecute();
	}

	@Override
	protected ServiceResponse doInBackground(String... params) {
		ServiceCall sc = new ServiceCall(context, url);
		sc.setAuthorization(null);

		if (serviceParams != null) {
			sc.setParameters(serviceParams);
		}
		sc.setContentType("application/json");
		// A null or empty methodType falls back to "post".
		if (!CommonMethods.isEmpty(methodType)) {
			sc.setMethod(methodType);
		} else {
			sc.setMethod("post");
		}

		ServiceResponse serviceResponse = null;
		// A WebServiceException is dropped, so the callback then receives null and must handle it.
		try {
			serviceResponse = sc.invoke();
		} catch (WebServiceException e) {
		}

		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse serviceResponse) {
		// The callback runs before the progress dialog is hidden.
		if (asyncResponse != null) {
			asyncResponse.processFinish(serviceResponse);
		}
		if (showProgress)
			hideProcess();
		super.onPostExecute(serviceResponse);
	}

	public void showProgress(boolean progress) {
		this.showProgress = progress;
	}

	public void showProgressDialog() {
		pdialog = new ProgressDialog(context);
		pdialog.setMessage(context.getString(R.string.msg_please_wait));
		pdialog.show();
	}

	public void hideProcess() {
		// pdialog is cleared only when it was showing.
		if (pdialog != null) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
				pdialog = null;
			}
		}

	}
}

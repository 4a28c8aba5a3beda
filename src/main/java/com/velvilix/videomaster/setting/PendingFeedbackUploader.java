/*
 * Uploads each row of the feedback table to FeedbackSubmitter.uploadUrl as a form POST and deletes
 * every row the server accepts. After a failure it reschedules itself on the submitter's executor.
 * Each run is one attempt in the shared retryCount, and success resets the count to -1 so a later
 * save can start a new round. The database helper is closed only when a round ends, either by
 * success or after the last retry.
 */
package com.velvilix.videomaster.setting;

import android.database.Cursor;
import android.util.Log;

import com.leoers.leoanalytics.LeoStat;
import com.velvilix.videomaster.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class PendingFeedbackUploader implements Runnable {

    final FeedbackSubmitter submitter;


    PendingFeedbackUploader(FeedbackSubmitter submitter) {
        this.submitter = submitter;
    }

	@Override
	public final void run() {
		// uploadPending sets 0, so the first run makes the count 1 and the third makes it 3, which
		// stops further retries.
		submitter.retryCount++;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		Cursor cursor = databaseHelper.query(
				"feedback", null, null, null,
				null, null, null);
		// An empty table or a null cursor counts as success.
		boolean uploadSucc = true;
		if (cursor != null && cursor.moveToFirst()) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				int idIndex = cursor
						.getColumnIndexOrThrow("_id");
				int contentIndex = cursor
						.getColumnIndexOrThrow("content");
				int emailIndex = cursor
						.getColumnIndexOrThrow("email");
				int dateIndex = cursor
						.getColumnIndexOrThrow("submit_date");

				// One request object is reused for every row, with its body and device header
				// replaced each time.
				HttpPost httpPost = new HttpPost(FeedbackSubmitter.uploadUrl);
				do {
					long id = cursor.getLong(idIndex);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair(
							"content", cursor
									.getString(contentIndex)));
					params.add(new BasicNameValuePair(
							"email", cursor
									.getString(emailIndex)));
					params.add(new BasicNameValuePair(
							"submit_date", cursor
									.getString(dateIndex)));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpPost.setEntity(entity);
					httpPost.setHeader("device",
							LeoStat.getEncodedDeviceInfo());
					HttpResponse httpResponse = httpClient
							.execute(httpPost);
					// A row is deleted only for HTTP 200 with a JSON code of 0. Any other answer
					// stops the loop and leaves that row and all later rows for the retry.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String jsonResponse = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject jsonObject = new JSONObject(jsonResponse);

						int rspCode = jsonObject.getInt("code");
						if (rspCode == 0) {
							DatabaseHelper.getInstance().delete(
									"feedback",
									"_id=" + id, null);
						} else {
							uploadSucc = false;
							break;
						}
					} else {
						uploadSucc = false;
						break;
					}
				} while (cursor.moveToNext());
			} catch (Exception e) {
				// Network or JSON errors mark the round failed; rows already deleted stay deleted.
				uploadSucc = false;
				Log.e(FeedbackSubmitter.logTag, e.toString());
				e.printStackTrace();
			} finally {
				// Runs on every path once a client has been created.
				httpClient.getConnectionManager().shutdown();
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		if(uploadSucc){
			submitter.retryCount = -1;
		} else {
			// Counts 1 and 2 reschedule. At 3 the task falls through and closes the database,
			// leaving retryCount at 3, so uploadPending does nothing until a successful save sets
			// -1.
			if (submitter.retryCount < 3){
				submitter.executor.execute(submitter.uploadTask);
				// Returning here keeps the database open for the rescheduled run.
				return;
			}
		}
		databaseHelper.close();
	}
}

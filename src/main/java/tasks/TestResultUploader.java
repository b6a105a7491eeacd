/*
 * Uploads the current user's locally stored test results that are not yet flagged as sent, then
 * clears them from the local database and broadcasts the outcome. doInBackground runs
 * uploadPendingTests, which posts one form per pending test id to the SubmitTestJson service and
 * clears accepted results for every id but the last inside the loop. The last id's response body
 * is returned, and onPostExecute parses it and clears that test's rows when the server accepted
 * it. The fields testId, database and response carry state from the loop to onPostExecute, so
 * onPostExecute handles only the last test.
 */
package tasks;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel.ERROR;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.testdata.TestDatabase;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prefs.PrefsHelper;

import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONObject;

public class TestResultUploader extends AsyncTask<String, Integer, String>
{

	/**
	 * Opened by uploadPendingTests on the background thread and reused by onPostExecute; stays
	 * null if opening fails.
	 */
	TestDatabase database;
	/**
	 * testId ends up holding the last id processed, and response holds the last response body or
	 * null.
	 */
	String       testId, ttakenId, testCatId, mainCatId, language, json, categoryId, response;
	String langId;
	protected Context context;


	public TestResultUploader(Context context)
	{
		// mainCatId is assigned only here, so every broadcast carries an empty main_cat_id.
		mainCatId = "";
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{

	}

	@Override
	protected String doInBackground(String... params)
	{

		String result = uploadPendingTests();
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		CommonUtil.log(ERROR, "result", "submit test json result= " + result + " testid= " + testId);

		// A null or closed database means uploadPendingTests never opened it, so only an error is
		// logged and nothing is broadcast.
		if (database != null && database.isOpen())
		{
			try
			{

				// A null result fails to parse and lands in the catch below. This happens when the
				// last test got no response or when nothing was pending.
				JSONObject jsonObject = new JSONObject(result);
				CommonUtil.log(
						ERROR,
						"resultJORDAN",
						"result= " + result + " testid= " + testId
				);

				int success = jsonObject.getInt("success");

				// The test counts as accepted when success is 1 or update_entry is 1.
				// {"success":0,"update_entry":1} skips this block and is cleared like a normal
				// upload, while {"success":0} broadcasts TEST_UPLOAD_ERROR.
				if (success != 1 && (!jsonObject.has("update_entry") || jsonObject.getInt(
						"update_entry"
				) != 1)
				)
				{
					if (jsonObject.getInt("success") == 0 && jsonObject.optInt("update_entry") == 1)
					{
						//This means test was already uploaded


						ContentValues cvFinishFlag = new ContentValues();
						cvFinishFlag.put("DTflag", "Y");
						database.updateTable(
								"test_info",
								cvFinishFlag,
								"test_id" + " = '" + testId + "'",
								null
						);
						database.updateTable(
								"test_details",
								cvFinishFlag,
								"test_id" + " = '" + testId + "'",
								null
						);


						database.deleteRows(
								"test_details",
								"test_id" + " = '" + testId + "'",
								null
						);
						database.deleteRows("test_info", "test_id" + " = '" + testId + "'", null);


						database.deleteRows(
								"resume_question",
								"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
										context,
										"user_id"
								) + "'",
								null
						);
						database.deleteRows(
								"resume_test",
								"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
										context,
										"user_id"
								) + "'",
								null
						);
						database.deleteRows(
								"question_not_visited",
								"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
										context,
										"user_id"
								) + "'",
								null
						);

						broadcastResult("TEST_ALREADY_UPLOADED", jsonObject.getString("message"));
						return;
					}

					// The error text comes from the server's JSON through CommonUtil.
					String message = CommonUtil.getMessageFromJson(result);
					broadcastResult("TEST_UPLOAD_ERROR", message);
					return;

				}

				// The flag is first set to Y on test_info and test_details, then those same rows
				// are deleted.
				ContentValues cvFinishFlag = new ContentValues();
				cvFinishFlag.put("DTflag", "Y");
				database.updateTable(
						"test_info",
						cvFinishFlag,
						"test_id" + " = '" + testId + "'",
						null
				);
				database.updateTable(
						"test_details",
						cvFinishFlag,
						"test_id" + " = '" + testId + "'",
						null
				);

				database.deleteRows(
						"test_details",
						"test_id" + " = '" + testId + "'",
						null
				);
				database.deleteRows("test_info", "test_id" + " = '" + testId + "'", null);

				// Removes this user's resume and not-visited records for the test, so the test
				// can't be resumed after upload.
				database.deleteRows(
						"resume_question",
						"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
								context,
								"user_id"
						) + "'",
						null
				);
				database.deleteRows(
						"resume_test",
						"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
								context,
								"user_id"
						) + "'",
						null
				);
				database.deleteRows(
						"question_not_visited",
						"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
								context,
								"user_id"
						) + "'",
						null
				);

				// The message is empty, so receivers get only the action.
				broadcastResult("TEST_UPLOADED", "");


			}
			catch (Exception e)
			{
				// Any parse or database failure clears the shared auth key and reports a generic
				// error.
				TCYClassrooms.authKey = "";
				e.printStackTrace();
				broadcastResult("TEST_UPLOAD_ERROR", "Something went wrong.");
			}


		}
		else
		{

			CommonUtil.log(
					ERROR,
					"Background Service",
					"Error"
			);
		}

	}

	/**
	 * Sends an implicit broadcast with no target package or component; receivers registered for
	 * the action get the message and main_cat_id extras.
	 */
	public void broadcastResult(String action, String message)
	{
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("message", message);
		intent.putExtra("main_cat_id", mainCatId);
		context.sendBroadcast(intent);
	}

	public String uploadPendingTests()
	{

		try
		{
			database = CommonUtil.getDatabase(context);
			CommonUtil.log(
					ERROR,
					"Background service",
					"Background service class " + PrefsHelper.getString(
							context,
							"user_id"
					) + "" + database.countRows(
							"test_info",
							"DTflag" + " like '" + "N" + "' AND user_id like '" + PrefsHelper.getString(
									context,
									"user_id"
							)
									+ "'"
					)
			);
			String userId;
			userId = PrefsHelper.getString(context, "user_id");
			// The pending check counts any flag other than Y, which can include more rows than the
			// N-only count logged above.
			if (database.countRows(
					"test_info",
					"DTflag" + " not like '" + "Y" + "' AND user_id like '" + PrefsHelper.getString(
							context,
							"user_id"
					) + "'"
			) > 0)
			{                     // test seem to be pending to be uploaded to server
				// Ids are distinct, so each pending test is posted once per run even if it has
				// several test_info rows.
				String[] testIds = database.getDistinctValues(
						false,
						"test_info",
						"test_id",
						"DTflag" + " not like '" + "Y" + "' AND user_id like '" + PrefsHelper.getString(
								context,
								"user_id"
						) + "'",
						"id"
				);

				//testIds contain array of Test_ID , which is not yet uploaded

				for (String s : testIds)
				{
					testId = s;
					// Cleared for each test so that a failed or skipped upload leaves null, not an
					// earlier test's body.
					this.response = null;
					ttakenId = database.getFirstColumnValue(
							"test_info",
							"ttakenId",
							"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
									context,
									"user_id"
							) + "'"
					);

					// testCatId and categoryId read the same main_cat_id column, and only
					// categoryId feeds the JSON.
					testCatId = database.getFirstColumnValue(
							"test_json",
							"main_cat_id",
							"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
									context,
									"user_id"
							) + "'"
					);

					language = database.getFirstColumnValue(
							"test_info",
							"language",
							"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
									context,
									"user_id"
							) + "'"
					);
					categoryId = database.getFirstColumnValue(
							"test_json",
							"main_cat_id",
							"test_id" + " like '" + testId + "' AND user_id = '" + PrefsHelper.getString(
									context,
									"user_id"
							) + "'"
					);

					json = CommonUtil.buildTestResultJson(
							context,
							testId,
							0,
							"",
							"",
							categoryId
					);


					CommonUtil.log(
							ERROR,
							"taramdfjgsdf",
							"" + json
					);
					CommonUtil.log(
							ERROR,
							"URLEncoder result=  ",
							"" + URLEncoder.encode(json, "utf-8")
					);

					final String process_gen_url = CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";
					FormBody.Builder params = new FormBody.Builder();

					CommonUtil.log(
							ERROR,
							"userId=  ",
							userId + " ttakenid " + ttakenId
					);

					params.add("uid", userId);
					// The match ignores case: "Hindi" sends lang_id 2 and any other language sends
					// 1.
					if (language.equalsIgnoreCase("hindi"))
						langId = "2";
					else
						langId = "1";
					params.add("lang_id", langId);
					params.add("ttakenid", ttakenId);
					// FormBody encodes form values again, so the JSON travels URL-encoded twice.
					params.add("json", URLEncoder.encode(json, "utf-8"));
					params.add("platform", "android");
					params.add("version", CommonUtil.getVersionCode(context) + "");
					params.add("dev", "1");
					params.add("user_idd", PrefsHelper.getString(context, "user_id"));
					params.add("beta_idd", PrefsHelper.getString(context, "user_id"));
					// Clears the shared auth key and session token before each request, so the
					// token header below is built from an empty key.
					TCYClassrooms.authKey = "";
					TCYClassrooms.sessionToken = "";

					CommonUtil.log(
							ERROR,
							"process_gen",
							"process_gen_url" + process_gen_url + " uid= " + userId + " ttakenid= " + ttakenId + " json= " + URLEncoder
									.encode(
											json, "utf-8"
									)
					);

					OkHttpClient client = new OkHttpClient();


					// With no network, this test is only logged. response stays null and its rows
					// keep their flag for a later run.
					if (ConnectivityHelper.getInstance(context).isNetworkAvailable())
					{
						FormBody requestParams = params.build();
						Request request = new Request.Builder().url(process_gen_url)
								.addHeader("token", CommonUtil.getEncryptedToken(context, ""))
								.post(requestParams)
								.build();

						try
						{
							// The inner catch covers only the call and the parse, so a network
							// error skips this test and the loop moves on. An exception anywhere
							// else in the loop body reaches the outer catch and ends the run for
							// all remaining ids.
							Response response = client.newCall(request).execute();
							if (response.isSuccessful())
							{
								this.response = Objects.requireNonNull(response.body()).string();
								// An earlier pending test that the server took is marked and cleared here, as
								// onPostExecute does for the last one, so it is not sent again.
								JSONObject taken = new JSONObject(this.response);
								// With ids [a, b, c], accepted responses for a and b are cleared
								// here, while c's body is left for onPostExecute. Ids are
								// distinct, so comparing by value picks out the last one.
								if (!s.equals(testIds[testIds.length - 1]) && (taken.optInt("success") == 1 || taken.optInt("update_entry") == 1))
								{
									ContentValues cvFinishFlag = new ContentValues();
									cvFinishFlag.put("DTflag", "Y");
									database.updateTable("test_info", cvFinishFlag, "test_id = ?", new String[]{testId});
									database.updateTable("test_details", cvFinishFlag, "test_id = ?", new String[]{testId});
									CommonUtil.deleteTestData(context, testId, userId, false);
								}
							}
							else
							{
								// On a non-2xx status an error is broadcast at once for this test,
								// and the loop continues.
								response.close();
								broadcastResult("TEST_UPLOAD_ERROR", "");
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}


					}
					else
					{

						CommonUtil.log(
								ERROR,
								"Background service  ",
								"No Internet Background else"
						);
					}

				}


			}
			else
			{
				CommonUtil.log(
						ERROR,
						"Background service  ",
						"Background else"
				);
			}


		}
		catch (Exception e)
		{
			CommonUtil.log(
					ERROR,
					"Background service  ",
					"Exception " + e
			);
			e.printStackTrace();
		}

		// Returns the body for the last id only. It is null when nothing was pending or when the
		// last upload got no successful response.
		return response;
	}


}

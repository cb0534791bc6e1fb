/*
 * Reads, sends and listens for SMS on behalf of a JSON-driven caller. search normalises its
 * filters and hands them to searchSMS, which reads a device-specific message provider, keeps rows
 * matching the address, subject and body substrings, then applies an optional day range and turns
 * epoch-millisecond dates into yyyy.MM.dd; buildResult converts those rows to JSON. sendSMS sends
 * through SmsManager one number at a time, while sendSMSUI opens the messaging app and sendSMSUIC
 * turns its result into success or an exception. One static receiver for incoming SMS is swapped
 * in by startSMSReceiver and dropped by stopSMSReceiver.
 */
package com.garvarel.orchestra.extension.util.face;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garvarel.orchestra.core.extension.OrchestraXInternal;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.extension.util.face.sms.OFSMSReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * OFSMS
 *
 * sms관련 function
 */
public class OFSMS extends OrchestraXItem {

	// 수신된 sms 관리 receiver
	private static OFSMSReceiver smsReceiver = null;

	// === private method ===

	/**
	 * Method buildResult
	 *
	 * @param smsList
	 * @return i
	 */
	private JsonArray buildResult(ArrayList<Hashtable<String, String>> smsList) {
		// Copies the four column keys of each row into a JSON object, keeping list order; a key
		// missing from a row becomes a JSON null.
		JsonArray result = new JsonArray();

		for (Hashtable<String, String> smsHash : smsList) {
			JsonObject json = new JsonObject();
			json.addProperty("addressCol", smsHash.get("addressCol"));
			json.addProperty("dateCol", smsHash.get("dateCol"));
			json.addProperty("subjectCol", smsHash.get("subjectCol"));
			json.addProperty("bodyCol", smsHash.get("bodyCol"));
			result.add(json);
		}

		return result;
	}


	/**
	 * Method sendTextMessage
	 *
	 * @param toCall
	 * @param body
	 */
	private void sendTextMessage(String toCall, String body) throws Exception {
		// An empty number is skipped without error; the body is split with divideMessage and, when
		// that yields at least one part, sent as a multipart message with no sent or delivery
		// intents.
		if (toCall.length() != 0) {
			try {
				Intent objIntent = new Intent(context, context.getClass());
				PendingIntent objPI = PendingIntent.getActivity(context, 0, objIntent, 0);
				SmsManager objSMSManager = SmsManager.getDefault();
				ArrayList<String> arlParts = objSMSManager.divideMessage(body);

				if (arlParts.size() > 0) {
					objSMSManager.sendMultipartTextMessage(toCall, null, arlParts, null, null);
				} else {
					objSMSManager.sendTextMessage(toCall, null, body, objPI, null);
				}

				objPI.cancel();

				arlParts.clear();
			} catch (Exception e) {
				// Rethrowing makes sendSMS stop at this number, so later numbers in its list are
				// not tried.
				Log.e("orchestra", Log.getStackTraceString(e));
				// the caller reports the failure instead of success
				throw e;
			}
		}
	}

	// === public method ===


	/**
	 * Method search
	 *
	 * @param json params
	 * @return i
	 */
	public JsonArray search(JsonObject json) {
		// 검색할 번호
		String phonenum = null;
		// Every filter is optional and an absent key stays null, which searchSMS treats as no
		// filter; an empty phonenum is passed on as empty and matches every address, since any
		// string contains the empty string.
		if (json.has("phonenum")) {
			phonenum = json.get("phonenum").getAsString();
		}

		// 메시지 내용중 검색할 문자열
		String searchStr = null;
		if (json.has("searchStr")) {
			searchStr = json.get("searchStr").getAsString();
		}
		// 제목 내용중 검색할 문자열
		String title = null;
		if (json.has("title")) {
			title = json.get("title").getAsString();
		}

		String startDate = null;
		if (json.has("startDate")) {
			startDate = json.get("startDate").getAsString();
		} else {
			startDate = null;
		}

		String lastDate = null;
		if (json.has("lastDate")) {
			lastDate = json.get("lastDate").getAsString();
		} else {
			lastDate = null;
		}

		// 번호에서 "-"와 공백을 없앤다
		if (phonenum != null && phonenum.length() > 0) {
			phonenum = phonenum.replaceAll("-", "");
			phonenum = phonenum.replaceAll(" ", "");
		}

		// A null result (no provider, no rows or nothing matched) becomes an empty JSON array, so
		// callers never get null.
		ArrayList<Hashtable<String, String>> smsList = searchSMS(phonenum, searchStr, title, startDate, lastDate);

		if (smsList != null) {
			return buildResult(smsList);
		} else {
			return new JsonArray();
		}
	}


	/**
	 * 기기에서 sms를 찾는다
	 *
	 * @param address 보내는 사람 번호
	 * @param bodyContent 메시지 내용의 검색 키워드
	 * @param subjectContent 메시지 제목의 검색 키워드
	 * @param startDate 시작 날짜
	 * @param lastDate 마지막 날짜
	 * @return
	 */
	public ArrayList<Hashtable<String, String>> searchSMS(String address, String bodyContent, String subjectContent, String startDate, String lastDate) {
		String strSmsUri = null;
		int nType = 0;

		String model = android.os.Build.MODEL;
		if (model.startsWith("SHV-E120") || model.startsWith("SHV-E160") || model.startsWith("SHV-E110") || model.startsWith("SHW-M250S") || model.startsWith("SHW-M180S") || model.equals("SHV-E120S")) {
			strSmsUri = "content://com.sec.mms.provider/message";
			nType = 1;
		} else if (model.startsWith("SHW-M110") || model.startsWith("SHW-M100")) {
			strSmsUri = "content://com.btb.sec.mms.provider/message";
			nType = 2;
		} else if (model.equalsIgnoreCase("LG-SU640") || model.equalsIgnoreCase("LG-SU660") || model.equalsIgnoreCase("LG-SU760")) {
			strSmsUri = "content://com.lge.messageprovider/msg/inbox";
			nType = 3;
		} else {
			strSmsUri = "content://sms/inbox";
			nType = 0;
		}

		Uri mSmsUri = Uri.parse(strSmsUri);

		// Queries every row and column with no selection or sort order; all filtering happens in
		// Java below.
		Cursor mSmsCursor = context.getContentResolver().query(mSmsUri, null, null, null, null);

		if (mSmsCursor == null) {
			return null;
		}

		// A null cursor or one with no rows returns null; the empty cursor is closed first.
		if (mSmsCursor.getCount() < 1) {
			mSmsCursor.close();
			return null;
		}

		mSmsCursor.moveToFirst();

		ArrayList<Hashtable<String, String>> arrSMSList = new ArrayList<Hashtable<String, String>>();

		String strAddress = "", strDate = "", strSubject = "", strBody = "";
		boolean bSMS = false;

		String strMainType;
		String strSubType;

		// A continue inside this do-while jumps to the moveToNext condition, so skipped rows still
		// advance the cursor.
		do {
			Hashtable<String, String> tbSMS = new Hashtable<String, String>();

			switch (nType) {
				case 0:
					strAddress = mSmsCursor.getString(mSmsCursor.getColumnIndex("address"));
					strDate = mSmsCursor.getString(mSmsCursor.getColumnIndex("date"));
					strSubject = mSmsCursor.getString(mSmsCursor.getColumnIndex("subject"));
					strBody = mSmsCursor.getString(mSmsCursor.getColumnIndex("body"));
					bSMS = true;
					break;

				case 1: // SHV-E120L
				case 2: // SHW-M110S
					// For the two vendor providers only rows with MainType 0 are considered;
					// SubType 0 rows are read as SMS, while SubType 1 is flagged as MMS and left
					// out.
					strMainType = mSmsCursor.getString(mSmsCursor.getColumnIndex("MainType"));

					if (!strMainType.equals("0"))
						continue;

					strSubType = mSmsCursor.getString(mSmsCursor.getColumnIndex("SubType"));

					if (strSubType.equals("0")) {
						strAddress = mSmsCursor.getString(mSmsCursor.getColumnIndex("MDN1st"));
						strDate = mSmsCursor.getString(mSmsCursor.getColumnIndex("RegTime"));
						strSubject = mSmsCursor.getString(mSmsCursor.getColumnIndex("Title"));
						strBody = mSmsCursor.getString(mSmsCursor.getColumnIndex("Display"));
						bSMS = true;
					} else if (mSmsCursor.getString(mSmsCursor.getColumnIndex("SubType")).equals("1"))
						bSMS = false; // MMS일때

					break;

				case 3: // LG-SU640
					strAddress = mSmsCursor.getString(mSmsCursor.getColumnIndex("sender"));
					strSubject = mSmsCursor.getString(mSmsCursor.getColumnIndex("subject"));
					strBody = mSmsCursor.getString(mSmsCursor.getColumnIndex("body"));
					bSMS = true;
					break;

				default:
					break;
			}

			// Nulls become empty strings so that the indexOf filters below can't throw.
			if (strAddress == null) strAddress = "";
			if (strDate == null) strDate = "";
			if (strSubject == null) strSubject = "";
			if (strBody == null) strBody = "";

			if (!bSMS)
				continue;

			// Address, subject and body filters are case-sensitive substring matches, and a null
			// filter accepts any value.
			if (address != null && strAddress.indexOf(address) < 0) continue;
			if (subjectContent != null && strSubject.indexOf(subjectContent) < 0) continue;

			if (bodyContent == null) {
				tbSMS.put("addressCol", strAddress);
				tbSMS.put("dateCol", strDate);
				tbSMS.put("subjectCol", strSubject);
				tbSMS.put("bodyCol", strBody);
				arrSMSList.add(tbSMS);
			} else if (bodyContent != null && strBody.indexOf(bodyContent) >= 0) {
				tbSMS.put("addressCol", strAddress);
				tbSMS.put("dateCol", strDate);
				tbSMS.put("subjectCol", strSubject);
				tbSMS.put("bodyCol", strBody);
				arrSMSList.add(tbSMS);
			}

		} while (mSmsCursor.moveToNext());

		mSmsCursor.close();

		// 여기서 날자 비교 필터 적용..
		ArrayList<Hashtable<String, String>> arrResult = new ArrayList<Hashtable<String, String>>();
		Date dt = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
		String strStartDate = "";
		String strEndDate = "";


		// The range applies only when both dates are given as yyyyMMdd (characters 0-4 year, 4-6
		// month, 6-8 day); otherwise every row passes. The month is reduced by one because
		// GregorianCalendar months start at zero, and both bounds are reformatted as yyyy.MM.dd so
		// they can be compared as strings.
		if ((startDate != null) && (lastDate != null)) {
			int nStartDate_Year = Integer.valueOf(startDate.substring(0, 4));
			int nStartDate_Month = Integer.valueOf(startDate.substring(4, 6)) - 1;
			int nStartDate_Day = Integer.valueOf(startDate.substring(6, 8));

			GregorianCalendar startFormat = new GregorianCalendar(nStartDate_Year, nStartDate_Month, nStartDate_Day);
			dt = new Date(startFormat.getTimeInMillis());
			strStartDate = sf.format(dt);

			int nEndDate_Year = Integer.valueOf(lastDate.substring(0, 4));
			int nEndDate_Month = Integer.valueOf(lastDate.substring(4, 6)) - 1;
			int nEndDate_Day = Integer.valueOf(lastDate.substring(6, 8));

			// The same calendar is reused for the end bound; dt is shared with the row loop below,
			// which overwrites it.
			startFormat.set(nEndDate_Year, nEndDate_Month, nEndDate_Day);
			dt.setTime(startFormat.getTimeInMillis());
			strEndDate = sf.format(dt);
		}


		for (int i = 0; i < arrSMSList.size(); i++) {
			Hashtable<String, String> tbTemp = arrSMSList.get(i);

			Long recvTimeStamp = null;

			// dateCol must hold epoch milliseconds; for every row kept it is replaced by the day
			// string.
			recvTimeStamp = Long.parseLong(tbTemp.get("dateCol"));

			dt.setTime(recvTimeStamp);
			String getDateStr = sf.format(dt);

			if (startDate != null && lastDate != null) {
				// Fixed-width yyyy.MM.dd strings sort in date order, so these string comparisons
				// give an inclusive day range whatever the time of day.
				if ((strStartDate.compareTo(getDateStr) <= 0)) {
					if ((strEndDate.compareTo(getDateStr) >= 0)) {
						tbTemp.put("dateCol", getDateStr);
						arrResult.add(tbTemp);
					}
				}
			} else {
				tbTemp.put("dateCol", getDateStr);
				arrResult.add(tbTemp);
			}
		}

		// An empty result returns null rather than an empty list; search turns that back into an
		// empty array.
		if (arrResult == null) return null;
		if (arrResult.size() <= 0) return null;

		return arrResult;
	}


	/**
	 * sms보낸다
	 *
	 * @param json params
	 * @return boolean
	 */
	public boolean send(JsonObject json) throws Exception {
		return sendSMS(json);
	}


	/**
	 * Requires message and a phonenum JSON array; a phonenum that isn't an array makes
	 * getAsJsonArray throw.
	 */
	public boolean sendSMS(JsonObject json) throws Exception {
		// 메시지
		if (!json.has("message")) {
			throw new Exception("no message");
		} else if (!json.has("phonenum")) { // 번호들
			throw new Exception("no phonenum");
		}

		String message = json.get("message").getAsString();
		// sms전송할때 phone number에 "-" 을 없앤다.
		JsonArray numberArray = json.get("phonenum").getAsJsonArray();
		String toPhoneNumber = "";

		// Each primitive entry is stripped of hyphens and spaces and sent on its own; objects or
		// arrays inside the list are skipped.
		for (JsonElement phone : numberArray) {
			if (phone.isJsonPrimitive()) {
				toPhoneNumber = phone.getAsString().replace("-", "").replace(" ", "");

				sendTextMessage(toPhoneNumber, message);
			}
		}

		// Reached only when no send threw.
		return true;
	}


	/**
	 * sms 발송화면 나타난다
	 *
	 * @param json params
	 */
	public void sendSMSUI(JsonObject json) throws Exception {
		// 메시지
		if (!json.has("message")) {
			throw new Exception("no message");
		}
		// 번호들
		if (!json.has("phonenum")) {
			throw new Exception("no phonenum");
		}
		String message = json.get("message").getAsString();

		String toPhoneNumber = "";

		JsonArray toNumJson = json.get("phonenum").getAsJsonArray();
		ArrayList<String> arTelNum = new ArrayList<String>();
		// Primitive entries are cleaned as in sendSMS and collected, then joined into one
		// recipient string.
		for (JsonElement toNum : toNumJson) {
			if (toNum.isJsonPrimitive()) {
				toPhoneNumber = toNum.getAsString().replace("-", "").replace(" ", "");
				arTelNum.add(toPhoneNumber);
			}
		}

		int arTelNumSize = arTelNum.size();
		toPhoneNumber = "";
		// Joined with ';', so '12-34' and '56 78' give '1234;5678'.
		for (int i = 0; i < arTelNumSize; i++) {
			if (i != 0)
				toPhoneNumber += ";";
			toPhoneNumber += arTelNum.get(i);
		}

		// On Samsung devices the separator becomes ',', giving '1234,5678'.
		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			toPhoneNumber = toPhoneNumber.replaceAll(";", ",");
		}

		// Opens the messaging app with the recipients in the sms: URI and the text in the sms_body
		// extra; the user sends the message from there.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("vnd.android-dir/mms-sms");

		intent.setData(Uri.parse("sms:" + toPhoneNumber));
		intent.putExtra("sms_body", message);

		startActivity2(intent, 5000);
	}


	/**
	 * Turns the activity result into the outcome: any result code other than RESULT_OK throws 'not
	 * send', otherwise it returns true.
	 */
	@OrchestraXInternal
	public boolean sendSMSUIC(int requestCode, int resultCode, Intent data) throws Exception {
		if (resultCode != Activity.RESULT_OK) {
			throw new Exception("not send");
		}

		return true;
	}


	/**
	 * sms sms 이벤트 받을 receiver를 등록한다. sms를 받았을때 일정한 동작을 하고 싶을때 이 함수를 사용한다
	 *
	 * @param imsi
	 * @return true
	 */
	public boolean startSMSReceiver(String imsi) {
		// 1. 이전 리시버를 해제하고 참조를 비운다
		if (smsReceiver != null) {
			// Unregistering a receiver that is no longer registered throws
			// IllegalArgumentException; ignoring it still lets a fresh receiver be registered.
			try {
				context.unregisterReceiver(smsReceiver);
			} catch (IllegalArgumentException gone) {
				// it went with the screen that registered it
			}
			smsReceiver = null;
		}

		// 2. 리시버 등록 ( 리시버 생성 및 등록)
		smsReceiver = new OFSMSReceiver();
		// Only the SMS_RECEIVED broadcast is listened for; what happens on receipt is left to
		// OFSMSReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		context.registerReceiver(smsReceiver, filter);

		return true;
	}


	/**
	 * sms 이벤트 수신을 종료한다
	 *
	 * @param imsi
	 * @return true if success
	 */
	public boolean stopSMSReceiver(String imsi) {
		// 리시버 등록 해제
		context.unregisterReceiver(smsReceiver);
		// Clearing the static reference lets the next startSMSReceiver skip its unregister step.
		smsReceiver = null;

		return true;
	}
}

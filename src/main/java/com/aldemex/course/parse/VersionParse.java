/*
 * Reads a JSON reply with Flag, ErrMsg and Result.Version, and copies four fields of the first
 * Version element into the shared VersionStruct map. Flag is cleared before parsing, and its value
 * from the reply decides in the catch block whether a JSONException is swallowed or rethrown.
 */
package com.aldemex.course.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParse {
	private String dataStr;

	public VersionParse(String data) {
		this.dataStr = data;
	}

	public void getData() {
		// versionInfoMap is not cleared here, so each successful run overwrites the same four
		// keys. A failed run leaves whatever values the last success stored.
		VersionStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			VersionStruct.getInstance().Flag = object.getString("Flag");
			VersionStruct.getInstance().ErrMsg = object.getString("ErrMsg");

			JSONObject resultObject = object.getJSONObject("Result");
			// Only element 0 is read. An empty Version array throws JSONException and no value is
			// written.
			JSONObject resultVersion = resultObject.getJSONArray("Version").getJSONObject(0);
			VersionStruct.getInstance().versionInfoMap.put(VersionStruct.getInstance().Name, resultVersion.getString("Name"));
			VersionStruct.getInstance().versionInfoMap.put(VersionStruct.getInstance().Desc, resultVersion.getString("Desc"));
			VersionStruct.getInstance().versionInfoMap.put(VersionStruct.getInstance().Address,
					resultVersion.getString("Address"));
			VersionStruct.getInstance().versionInfoMap.put(VersionStruct.getInstance().PublishDate,
					resultVersion.getString("PublishDate"));

		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!VersionStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}

	}
}

/*
 * Stores the AP list as one JSON array in a private app file and reads it back. saveAPs writes
 * each AP's toJSON output. loadAPs joins the file's lines, parses the array and builds an AP from
 * each object, and returns an empty list when the file does not exist yet.
 */
package com.cylalio.android.wifiinsight;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class APJSONSerializer {
	private Context mContext;
	private String mFilename;
	
	public APJSONSerializer(Context context, String filename) {
		mContext = context;
		mFilename = filename;
	}
	
	public void saveAPs(List<AP> apList) throws JSONException, IOException {
		JSONArray apArray = new JSONArray();
		for (AP ap : apList) {
			apArray.put(ap.toJSON());
		}
		
		Writer writer = null;
		try {
			// Without the append flag, openFileOutput replaces any earlier content, so each save
			// writes the whole list.
			OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(out);
			writer.write(apArray.toString());
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	public List<AP> loadAPs() throws IOException, JSONException {
		List<AP> apList = new ArrayList<AP>();
		BufferedReader reader = null;
		try {
			InputStream in = mContext.openFileInput(mFilename);
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder jsonString = new StringBuilder();
			// Lines are joined without separators; JSON does not need the newlines between its
			// tokens.
			for (String line = null; (line = reader.readLine()) != null;) {
				jsonString.append(line);
			}
			// The cast only succeeds when the file's top-level value is an array.
			JSONArray apArray = (JSONArray)new JSONTokener(jsonString.toString()).nextValue();
			for (int i = 0; i < apArray.length(); i++) {
				apList.add(new AP(apArray.getJSONObject(i)));
			}
		} catch (FileNotFoundException e) {
			// no saved file yet, return an empty list
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return apList;
	}

}

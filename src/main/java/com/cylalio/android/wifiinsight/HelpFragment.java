/*
 * Shows the bundled HTML help page in a WebView built in code. It reads the raw resource as UTF-8,
 * turns each newline into a space, puts the app's version name in place of a placeholder, and
 * loads the result. It also finishes the activity on the Up action.
 */
package com.cylalio.android.wifiinsight;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStreamReader;

public class HelpFragment extends Fragment
{
    /**
     * Only the first occurrence of this token is replaced.
     */
    private static final String VERSION_TAG = "$version$";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        WebView webview = new WebView(getActivity());
        try
        {
            InputStreamReader is = new InputStreamReader(getResources().openRawResource(R.raw.help), "UTF-8");
            StringBuffer buf = new StringBuffer();
            char[] chunk = new char[1000];
            while (true)
            {
                // Reads in chunks of 1000 chars until read returns 0 or -1.
                int count = is.read(chunk);
                if (count > 0)
                    buf.append(chunk, 0, count);
                else
                    break;
            }
            is.close();

            int index = 0;
            while (true)
            {
                // Each replacement keeps the buffer length, so searching again from the same index
                // moves forward.
                index = buf.indexOf("\n", index);
                if (index >= 0)
                    buf.replace(index, index + 1, " ");
                else
                    break;
            }

            index = buf.indexOf(VERSION_TAG);
            if (index >= 0)
            {
                String version;
                // If the version lookup fails, the stack trace is printed, the placeholder stays,
                // and the page still loads.
                try
                {
                    PackageManager pm = getActivity().getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo("com.cylalio.android.wifiinsight", 0);
                    version = packageInfo.versionName;
                    buf.replace(index, index + VERSION_TAG.length(), version);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            webview.loadData(buf.toString(), "text/html", null);
        }
        catch (Exception e)
        {
            // Any read failure leaves the WebView empty, but it is still returned.
            e.printStackTrace();
        }

        // Needed so onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
        return webview;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            // Up closes the whole hosting activity.
            case android.R.id.home:
                getActivity().finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}

/*
 * Base for spinners whose items pair a label with an int code. Subclasses supply the items, and a
 * changed selection goes to the host activity's onEnumSelected along with this fragment, so the
 * host can tell which spinner spoke.
 */
package com.cylalio.android.wifiinsight;

import android.view.View;
import android.widget.AdapterView;

public abstract class EnumSpinnerFragment extends SpinnerFragment<EnumSpinnerFragment.SpinnerItem>
{
    public static class SpinnerItem
    {
        private String mName;
        private int mValue;

        public SpinnerItem(String name, int value)
        {
            mName = name;
            mValue = value;
        }

        @Override
        public String toString()
        {
            return mName;
        }
    }

    /**
     * Compared by identity and starts null, so the first selection is always reported.
     */
    private SpinnerItem mCurrentSelection;

    /**
     * The host activity must implement SelectionCallback, or the cast throws ClassCastException.
     */
    protected void onEnumSelected(int value)
    {
        ((SelectionCallback) getActivity()).onEnumSelected(this, value);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        SpinnerItem item = (SpinnerItem) mSpinner.getItemAtPosition(position);
        if (item != mCurrentSelection)
        {
            mCurrentSelection = item;
            onEnumSelected(item.mValue);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Does nothing before the adapter exists. A value no item carries selects position 0.
     */
    public void setSelection(int enumValue)
    {
        if (mAdapter != null)
        {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; ++i)
            {
                SpinnerItem item = mAdapter.getItem(i);
                if (item.mValue == enumValue)
                {
                    mSpinner.setSelection(i);
                    return;
                }
            }

            mSpinner.setSelection(0);
        }
    }
}

/*
 * Shared base for person forms. It turns a field name into a view ID by adding the subclass's
 * resource prefix and looking the result up among the R.id fields, then reads or writes that view.
 * A success response here only clears errors; subclasses fill in the field values.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.util.Log;
import android.view.View;

import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.response.PersonResponse;

import java.util.HashMap;

public abstract class AbstractPersonViewAdapter<V extends View> extends AbstractViewAdapter<V>
{
    private static final String LOG_TAG = "AbstractPersonViewAdapter";

    /**
     * Keys are view IDs and values are request parameter names. Subclasses must assign it, because
     * getViewParameterMap returns it as it is.
     */
    protected HashMap<Integer, String> viewParamMap;

    public AbstractPersonViewAdapter(final V fragmentLayout)
    {
        super(fragmentLayout);
    }

    @Override
    public HashMap<Integer, String> getViewParameterMap()
    {
        return viewParamMap;
    }

    @Override
    public HashMap<String, String> pullParams()
    {
        return super.pullParams();
    }

    public void pushSuccessResponse(PersonResponse response)
    {
        removeErrors();
    }

    protected void setValueToView(final String fieldId, final String value)
    {
        final int viewId = resourceNameToViewId(fieldId);
        try
        {
            setValueToView(viewId, value);
        }
        catch (IllegalArgumentException e)
        {
           Log.e(LOG_TAG, "", e);
        }
    }


    protected <V extends View> V getView(final String fieldId)
    {
        int viewId = resourceNameToViewId(fieldId);
        return getView(viewId);
    }

    protected int resourceNameToViewId(final String fieldId)
    {
        return StringHelper.getResourceIdByName(getResourceNamePrefix() + fieldId, R.id.class);
    }

    protected abstract String getResourceNamePrefix();
}

package com.dorvario.espotoquiz.viewadapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.system.Security;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holding the ViewField ID with the belonging request parameter name
 */
public abstract class AbstractViewAdapter<V extends View> extends FragmentParamsHolder<V> implements ViewAdapter<V>
{
    private static String LOG_TAG = "AbstractViewAdapter";

    private static final String ERROR_CODE_RESOURCE_PREFIX = "error_code_";

    /**
     * Return null when there is no salt field; password values are then hashed without a salt.
     */
    public abstract Integer getSaltViewId();

    protected AbstractViewAdapter(final V fragmentLayout)
    {
        super(fragmentLayout);
    }

    /**
     * Get the Salt from the salt view, if this View Adapter has a Salt View ID.
     * Otherwise, an empty (not <code>null</code>!) String "" is returned!
     * @param parameters Params, with View ID keys and the view's parameter name for the service as value
     * @return A Salt
     */
    private String getSalt(Map<Integer, String> parameters)
    {
        Integer saltViewId = getSaltViewId();

        //non-null value 0 is possibly a valid view ID, so we check against null to check the Salt View ID
        if (saltViewId == null)
        {
            return "";
        }

        View saltView = getView(saltViewId);
        return getValueFromView(saltView);
    }

    @Override
    public HashMap<String, String> pullParams()
    {
        return getParamsValues(getViewParameterMap());
    }

    protected HashMap<String, String> getParamsValues(Map<Integer, String> parameters)
    {
        HashMap<String, String> params = new HashMap<String, String>(parameters.size());

        for (Integer viewId : parameters.keySet())
        {
            String param = parameters.get(viewId);
            // Throws IllegalArgumentException for a mapped view that is missing or not a TextView,
            // which aborts the whole pull.
            String value = getValueFromView(getView(viewId));

            // Password fields are replaced by the SHA-1 hash of the text plus the salt field's
            // text before they go into the params.
            if (param.equalsIgnoreCase("password") || param.equalsIgnoreCase("confirm_password"))
            {
                try
                {
                    value = Security.hash(value + getSalt(parameters), "SHA-1");
                }
                catch (NoSuchAlgorithmException e)
                {
                    //this should never occur
                    Log.wtf(LOG_TAG, e.getMessage(), e);
                }
            }

            // If two views map to the same parameter name, the later one in HashMap order wins.
            params.put(param, value);
        }

        return params;
    }

    @Override
    public String getParameter(int viewId)
    {
        return getViewParameterMap().get(viewId);
    }

    /**
     * Linear search; returns the first match in HashMap order, or -1 when no view carries the
     * parameter.
     */
    @Override
    public int getViewId(final String parameter)
    {
        for (Map.Entry<Integer, String> entry : getViewParameterMap().entrySet())
        {
            if (entry.getValue().equals(parameter))
            {
                return entry.getKey();
            }
        }

        return -1;
    }

    @Override
    public void removeErrors()
    {
        for (Integer viewId : getViewParameterMap().keySet())
        {
            View view = getView(viewId);
            removeErrorFromView(view);
        }
    }

    @Override
    public void processErrorResponse(final ErrorResponse response)
    {
        for (String param : response.getErrors().keySet())
        {
            // An unknown parameter yields -1, for which findViewById returns null, so errors for
            // fields not on this layout are skipped.
            int viewId = getViewId(param);
            View view = getView(viewId);
            if (view != null)
            {
                setErrorOnView(view, response.getErrors().get(param));
            }
        }
    }

    protected String getValueFromView(final View view)
    {
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            return textView.getText().toString();
        }

        throw new IllegalArgumentException(
                "view type " + (view != null ? view.getClass().getSimpleName() : "<null>") + " unsupported");
    }


    protected void setValueToView(final View view, final String value)
    {
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            textView.setText(value);
        } else
        {
            throw new IllegalArgumentException("view type " + (view != null ? view.getClass().getSimpleName() + "(id=" + Integer.toHexString(view.getId()) + ")" : "<null>") +
                    " unsupported")
            ;
        }
    }

    protected void setErrorOnView(final View view, final String errorCode)
    {
        final String error = getErrorMessage(errorCode);

        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            textView.setError(error);
        } else
        {
            throw new IllegalArgumentException("view type " + (view != null ? view.getClass().getSimpleName() + "(id=" + Integer.toHexString(view.getId()) + ")" : "<null>") +
                    " unsupported")
            ;
        }
    }

    /**
     * Unlike setErrorOnView, a null view is ignored here instead of throwing.
     */
    protected void removeErrorFromView(final View view)
    {

        //View is null --> nothing to do
        if (view == null)
        {
            return;
        }

        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            textView.setError(null);
        } else
        {
            throw new IllegalArgumentException("view type " + (view != null ? view.getClass().getSimpleName() + "(id=" + Integer.toHexString(view.getId()) + ")" : "<null>") +
                    " unsupported")
            ;
        }
    }


    protected void setValueToView(final int viewId, final String value)
    {
        View view = getView(viewId);
        setValueToView(view, value);
    }

    protected <V extends View> V getView(final int viewId)
    {
        // The search covers only this fragment's layout.
        return getFragmentLayout().findViewById(viewId);
    }

    /**
     * Return the Error Message that matches the given errorCode
     * @param errorCode error code to resolve
     * @return Error Message that matches the given errorCode
     */
    protected String getErrorMessage(final String errorCode)
    {
        // Example: code "email_taken" looks up the string resource "error_code_email_taken".
        final String errorCodeResourceName = ERROR_CODE_RESOURCE_PREFIX + errorCode;
        // Both a thrown lookup and a null id fall back to returning the raw code.
        Integer resource = null;

        // if the send message can't be found, catching the exception and set null.
        try
        {
            resource = StringHelper.getResourceIdByName(errorCodeResourceName, R.string.class);

        } catch (Exception e)
        {
            Log.w(LOG_TAG, "errorCode not found: " + errorCode, e);
            // can be ignored
        }

        // if any message resource can't be found, simple send the code back.
        if (resource == null)
        {
            return errorCode;
        }

        Context context = getFragmentLayout().getContext();


        return context.getString(resource);
    }
}

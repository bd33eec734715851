/*
 * Binds a person-update layout. Named fields and a male/female radio pair are found through the
 * subclass's resource prefix. The map links each field's view to its request parameter, which is
 * used both for pulling values and for showing errors. A success response is copied back into the
 * fields and radios.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.view.View;
import android.widget.RadioButton;

import com.dorvario.espotoquiz.response.PersonResponse;

import java.util.HashMap;

public abstract class AbstractPersonUpdateViewAdapter<V extends View> extends AbstractPersonViewAdapter<V>
{
    private static final String LOG_TAG = "AbstractPersonUpdateViewAdapter";

    private RadioButton maleButton;
    private RadioButton femaleButton;

    public AbstractPersonUpdateViewAdapter(final V fragmentLayout)
    {
        super(fragmentLayout);
        // These lookups call the abstract getResourceNamePrefix before any subclass constructor
        // body has run, so the prefix must not depend on subclass instance fields.
        maleButton = getView("radioMale");
        femaleButton = getView("radioFemale");
        viewParamMap = new HashMap<Integer, String>();
        viewParamMap.put(resourceNameToViewId("username"), "username");
        viewParamMap.put(resourceNameToViewId("firstname"), "firstname");
        // The lastname view is sent under the parameter name "name", and errors for "name" are
        // shown on it.
        viewParamMap.put(resourceNameToViewId("lastname"), "name");
        viewParamMap.put(resourceNameToViewId("city"), "city");
        viewParamMap.put(resourceNameToViewId("street"), "street");
        viewParamMap.put(resourceNameToViewId("zipcode"), "zipcode");
        viewParamMap.put(resourceNameToViewId("number"), "number");
    }

    @Override
    public HashMap<String, String> pullParams()
    {
        HashMap<String, String> params = super.pullParams();

        //search which one is checked
        params.put("gender", getMaleButton().isChecked() ? "m" : "w");

        return params;
    }

    @Override
    public void pushSuccessResponse(PersonResponse response)
    {
        super.pushSuccessResponse(response);
        setValueToView("email", response.getEmail());
        setValueToView("username", response.getUsername());
        setValueToView("firstname", response.getFirstname());
        setValueToView("lastname", response.getName());

        if (response.getAddressResponse() != null)
        {
            setValueToView("street", response.getAddressResponse().getStreet());
            setValueToView("number", response.getAddressResponse().getNumber());
            setValueToView("zipcode", response.getAddressResponse().getZipcode());
            setValueToView("city", response.getAddressResponse().getCity());
        }

        // A null gender or "m" in any case checks male. Female is then set to the opposite, so
        // exactly one radio ends up checked.
        getMaleButton().setChecked(response.getGender() == null || response.getGender().equalsIgnoreCase("m"));
        getFemaleButton().setChecked(!getMaleButton().isChecked());
    }

    public RadioButton getMaleButton()
    {
        return maleButton;
    }

    public RadioButton getFemaleButton()
    {
        return femaleButton;
    }
}

/*
 * Declares a holder that takes string parameters by key and returns them as a map.
 */
package com.dorvario.espotoquiz.viewadapter

interface IParamsHolder
{
    fun setParameter(key: String?, value: String?)
    fun pullParams(): HashMap<String, String>
}

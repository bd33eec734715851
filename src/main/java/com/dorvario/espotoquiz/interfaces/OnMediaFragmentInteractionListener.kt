/*
 * Callback for reporting that a media interaction of a given type has finished.
 */
package com.dorvario.espotoquiz.interfaces

import com.dorvario.espotoquiz.enums.MediaFragmentEnum

interface OnMediaFragmentInteractionListener {
  fun onFinishedMediaInteraction(type: MediaFragmentEnum)
}

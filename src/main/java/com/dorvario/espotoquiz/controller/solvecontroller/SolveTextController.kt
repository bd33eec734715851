/*
 * Submits typed answers using only the behaviour inherited from AbstractSolveWaypointController.
 */
package com.dorvario.espotoquiz.controller.solvecontroller

import android.content.Context

open class SolveTextController(context: Context, quizzieId: Int) : AbstractSolveWaypointController(context, quizzieId)

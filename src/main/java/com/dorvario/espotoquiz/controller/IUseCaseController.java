/*
 * Single entry point that starts a use case and may throw a UseCaseControllerException.
 */
package com.dorvario.espotoquiz.controller;

import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;

public interface IUseCaseController {
    void execute() throws UseCaseControllerException;
}

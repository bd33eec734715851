package com.dorvario.espotoquiz.model;

/**
 * A sound of the event.
 */
public class Sound {
}

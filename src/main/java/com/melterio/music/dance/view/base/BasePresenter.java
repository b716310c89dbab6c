/*
 * Empty base class for presenters, with no state or methods.
 */
package com.melterio.music.dance.view.base;

public class BasePresenter {
}

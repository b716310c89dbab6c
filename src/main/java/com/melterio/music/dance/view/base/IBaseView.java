/*
 * Empty marker interface for view types, declaring no methods at all.
 */
package com.melterio.music.dance.view.base;

public interface IBaseView {
}

/*
 * A single callback asking the view to show a dialog for an UpdateBean.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.dto.UpdateBean;
import com.melterio.music.dance.view.base.IBaseView;

public interface IUpdateView extends IBaseView {
    void showUpdateDialog(UpdateBean updateBean);
}

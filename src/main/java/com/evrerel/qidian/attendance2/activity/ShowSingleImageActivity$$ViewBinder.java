/*
 * Binds the single photeView field of a ShowSingleImageActivity to its layout view by id, failing
 * with the field name if that view is missing, and sets the field back to null on unbind.
 */
package com.evrerel.qidian.attendance2.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.view.photoviewcb.PhotoView;

public class ShowSingleImageActivity$$ViewBinder<T extends com.evrerel.qidian.attendance2.activity.ShowSingleImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photeView, "field 'photeView'");
    target.photeView = finder.castView(view, R.id.photeView, "field 'photeView'");
  }

  @Override public void unbind(T target) {
    target.photeView = null;
  }
}

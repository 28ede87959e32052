/*
 * Connects the seven view fields of a PhotoLocationActivity to views in its layout and releases
 * them again. bind finds each view by id with findRequiredView, whose description string names the
 * field in the error ButterKnife reports when a view is missing, and castView then gives it the
 * field's type. unbind sets the same seven fields back to null.
 */
package com.evrerel.qidian.attendance2.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrerel.qidian.R;

public class PhotoLocationActivity$$ViewBinder<T extends com.evrerel.qidian.attendance2.activity.PhotoLocationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is followed straight away by its cast, so the one local holds one view at a time;
   * a missing id stops binding at that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_content, "field 'ivContent'");
    target.ivContent = finder.castView(view, R.id.iv_content, "field 'ivContent'");
    view = finder.findRequiredView(source, R.id.tv_chongpai, "field 'tvChongpai'");
    target.tvChongpai = finder.castView(view, R.id.tv_chongpai, "field 'tvChongpai'");
    view = finder.findRequiredView(source, R.id.tv_queding, "field 'tvQueding'");
    target.tvQueding = finder.castView(view, R.id.tv_queding, "field 'tvQueding'");
    view = finder.findRequiredView(source, R.id.view_content, "field 'viewContent'");
    target.viewContent = finder.castView(view, R.id.view_content, "field 'viewContent'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation'");
    target.tvLocation = finder.castView(view, R.id.tv_location, "field 'tvLocation'");
  }

  /**
   * ButterKnife.unbind in the activity's onDestroy runs this, so the fields read null from then
   * on.
   */
  @Override public void unbind(T target) {
    target.ivContent = null;
    target.tvChongpai = null;
    target.tvQueding = null;
    target.viewContent = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvLocation = null;
  }
}

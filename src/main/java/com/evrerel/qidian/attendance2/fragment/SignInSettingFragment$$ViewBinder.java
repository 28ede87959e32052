/*
 * Connects the four view fields of SignInSettingFragment to views in an inflated layout: bind
 * looks each one up by resource ID and casts it, and unbind sets them back to null so the fragment
 * keeps no views once its view is gone.
 */
package com.evrerel.qidian.attendance2.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.evrerel.qidian.R;

public class SignInSettingFragment$$ViewBinder<T extends SignInSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when the ID is missing from the source, and the quoted field name
    // goes into that error message.
    view = finder.findRequiredView(source, R.id.ll_new_group, "field 'llNewGroup'");
    target.llNewGroup = finder.castView(view, R.id.ll_new_group, "field 'llNewGroup'");
    view = finder.findRequiredView(source, R.id.ll_advance_setting, "field 'llAdvanceSetting'");
    target.llAdvanceSetting = finder.castView(view, R.id.ll_advance_setting, "field 'llAdvanceSetting'");
    view = finder.findRequiredView(source, R.id.ll_set, "field 'llSet'");
    target.llSet = finder.castView(view, R.id.ll_set, "field 'llSet'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.llNewGroup = null;
    target.llAdvanceSetting = null;
    target.llSet = null;
    target.recyclerView = null;
  }
}
